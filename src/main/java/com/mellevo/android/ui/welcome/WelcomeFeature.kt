/*
 * Groups the welcome screen's contracts. The presenter receives button clicks and the connect
 * result, and it drives navigation through the view's three methods.
 */
package com.mellevo.android.ui.welcome

import com.mellevo.android.ui.Mvp

class WelcomeFeature {
    interface Model : Mvp.Model

    interface View {
        fun showLoginActivity()
        fun showSignupActivity()
        fun showMainActivity()
    }

    interface Presenter : Mvp.Presenter {
        fun onLoginButtonClicked()
        fun onConnectResult(connected: Boolean)
        fun onSignUpButtonClicked()
        fun onContinueButtonClicked()
    }
}
