/*
 * Turns settings-screen clicks into view actions. Legal pages open at once. Account pages first
 * fetch a login token from the model inside a coroutine, then append it to the URL. Each account
 * page has its own exception handler that logs the failure and shows a snackbar. Login state comes
 * from the model on load and on resume, or directly from a login result.
 */
package com.mellevo.android.ui.main.settings

import com.mellevo.android.ui.BasePresenter
import com.mellevo.kommon.log.Log
import kotlinx.coroutines.launch

class SettingsPresenter(
    val model: SettingsFeature.Model,
    val view: SettingsFeature.View
) : BasePresenter(),
    SettingsFeature.Presenter {

    /**
     * Each account link follows this pattern. getLoginToken suspends, then openUrl receives, for
     * example, URL_NOTIFICATIONS plus "?login-token=" and the token, inserted unencoded. If either
     * step throws, the failure goes to the handler.
     */
    override fun onNotificationsButtonClicked() {
        launch(NotificationsLinkExceptionHandler(this)) {
            val loginToken = model.getLoginToken()
            view.openUrl("$URL_NOTIFICATIONS?login-token=$loginToken")
        }
    }

    override fun onEmailButtonClicked() {
        launch(EmailLinkExceptionHandler(this)) {
            val loginToken = model.getLoginToken()
            view.openUrl("$URL_EMAIL?login-token=$loginToken")
        }
    }

    override fun onTosButtonClicked() {
        view.openUrl(URL_TOS)
    }

    override fun onPrivacyPolicyButtonClicked() {
        view.openUrl(URL_PRIVACY_POLICY)
    }

    override fun onLegalNoticeButtonClicked() {
        view.openUrl(URL_LEGAL_NOTICE)
    }

    override fun onDataButtonClicked() {
        launch(DataLinkExceptionHandler(this)) {
            val loginToken = model.getLoginToken()
            view.openUrl("$URL_DATA?login-token=$loginToken")
        }
    }

    override fun onDeleteAccountButtonClicked() {
        launch(AccountDeletionExceptionHandler(this)) {
            val loginToken = model.getLoginToken()
            view.openUrl("$URL_DELETE?login-token=$loginToken")
        }
    }

    override fun onRateButtonClicked() {
        view.openRate()
    }

    override fun onShareButtonClicked() {
        view.openShare()
    }

    override fun onLoginButtonClicked() {
        view.startLogin()
    }

    override fun onDisconnectButtonClicked() {
        // startWelcome runs only after logout has returned, and this launch carries no dedicated
        // handler.
        launch {
            model.logout()
            view.startWelcome()
        }
    }

    override fun onSelected() {
        model.notifyScreenView()
    }

    /**
     * A log-in made elsewhere (another tab, the connect screen) shows when the tab comes back.
     */
    override fun onResume() = onViewDidLoad()

    /**
     * Asks the model for login state asynchronously and pushes the result to the view. onResume
     * calls this as well, so the state is refreshed on every resume.
     */
    override fun onViewDidLoad() {
        launch {
            val isLoggedIn = model.isLoggedIn()
            view.setLoggedIn(isLoggedIn)
        }
    }

    /**
     * Uses the flag the login flow reported, without querying the model again.
     */
    override fun onLoginResult(loggedIn: Boolean) {
        view.setLoggedIn(loggedIn)
    }

    companion object {
        @JvmField val HOST_PLATFORM = "mellevo.com"
        @JvmField val HOST_ACCOUNT = "account.$HOST_PLATFORM"
        @JvmField val HOST_LEGAL = "legal.$HOST_PLATFORM"
        @JvmField val URL_EMAIL = "https://$HOST_ACCOUNT/security"
        @JvmField val URL_NOTIFICATIONS = "https://$HOST_ACCOUNT/notifications"
        @JvmField val URL_TOS = "https://$HOST_LEGAL/cgu"
        @JvmField val URL_PRIVACY_POLICY = "https://$HOST_LEGAL/privacy-policy/jobs"
        @JvmField val URL_LEGAL_NOTICE = "https://$HOST_LEGAL/legal-notice"
        @JvmField val URL_DATA = "https://$HOST_ACCOUNT/privacy/download"
        @JvmField val URL_DELETE = "https://$HOST_ACCOUNT/privacy/deletion"
    }

    /**
     * Read by all four link exception handlers when a token fetch or URL open fails.
     */
    val log = Log(this)
}
