/*
 * Turns welcome-screen clicks into navigation and lets only one click through at a time.
 */
package com.mellevo.android.ui.welcome

import com.mellevo.android.ui.BasePresenter

class WelcomePresenter(
    private val model: WelcomeFeature.Model,
    private val view: WelcomeFeature.View
): WelcomeFeature.Presenter, BasePresenter() {

    /**
     * The first accepted click clears this, so a double tap can't open two screens. Only a failed
     * connect result sets it back.
     */
    private var buttonsEnabled = true

    override fun onViewDidLoad() {
        model.notifyScreenView()
    }

    override fun onLoginButtonClicked() {
        if (!buttonsEnabled) return

        buttonsEnabled = false
        view.showLoginActivity()
    }

    override fun onConnectResult(connected: Boolean) {
        if (connected) {
            view.showMainActivity()
        } else {
            // Lets the user choose again after leaving ConnectActivity without connecting.
            buttonsEnabled = true
        }
    }

    override fun onSignUpButtonClicked() {
        if (!buttonsEnabled) return

        buttonsEnabled = false
        view.showSignupActivity()
    }

    override fun onContinueButtonClicked() {
        if (!buttonsEnabled) return

        buttonsEnabled = false
        view.showMainActivity()
    }
}
