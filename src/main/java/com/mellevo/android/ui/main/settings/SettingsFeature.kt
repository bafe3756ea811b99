/*
 * Declares the settings screen's MVP contract. The presenter receives user taps and the login
 * result. The view performs navigation, external links, error snackbars and login-state display.
 * The model exposes login state, the login token and logout as suspend calls.
 */
package com.mellevo.android.ui.main.settings

import com.mellevo.android.ui.Mvp

interface SettingsFeature {

    interface Presenter : Mvp.Presenter {
        fun onSelected()
        fun onDisconnectButtonClicked()
        fun onDeleteAccountButtonClicked()
        fun onLoginButtonClicked()
        fun onLoginResult(loggedIn: Boolean)
        fun onNotificationsButtonClicked()
        fun onEmailButtonClicked()
        fun onDataButtonClicked()
        fun onRateButtonClicked()
        fun onShareButtonClicked()
        fun onLegalNoticeButtonClicked()
        fun onPrivacyPolicyButtonClicked()
        fun onTosButtonClicked()
    }

    interface View {
        fun setLoggedIn(loggedIn: Boolean)
        fun startWelcome()
        fun startLogin()
        fun openRate()
        fun openShare()
        fun openUrl(url: String)
        fun snackError()
    }

    interface Model : Mvp.Model {
        /**
         * Suspend functions, so a presenter must call these from a coroutine.
         */
        suspend fun isLoggedIn(): Boolean
        suspend fun getLoginToken(): String
        suspend fun logout()
    }

}
