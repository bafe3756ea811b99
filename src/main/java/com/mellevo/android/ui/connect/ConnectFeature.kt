/*
 * Declares the contract for a login and signup screen, split into model, presenter and view roles.
 * The presenter methods are all event callbacks for input changes, focus loss, button clicks,
 * onboarding results and social sign-in outcomes. The view methods set UI state or start a flow.
 * Field validity reaches the view as FieldState values, and social sign-in arrives as Facebook
 * tokens or Google accounts, or their errors.
 */
package com.mellevo.android.ui.connect

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.mellevo.android.model.Profile
import com.mellevo.android.ui.Mvp
import com.mellevo.android.ui.common.viewmodel.FieldState

interface ConnectFeature {
    /**
     * Every method except syncBookmarks suspends, so callers must run them from a coroutine;
     * syncBookmarks is a plain call.
     */
    interface Model : Mvp.Model {
        suspend fun login(login: String, password: String)
        suspend fun getProfile(): Profile
        suspend fun connectFacebook(accessToken: String)
        suspend fun connectGoogle(authCode: String)
        /**
         * Accepts a null profile, which ConnectModel passes unchanged to the analytics service.
         */
        suspend fun notifyUserChanged(profile: Profile?)
        fun syncBookmarks()
    }

    interface Presenter : Mvp.Presenter {
        fun onOnboardingResult(success: Boolean)

        fun onLoginInputTextChanged(text: String)
        fun onLoginInputUnfocused()

        fun onPasswordInputTextChanged(text: String)
        fun onPasswordInputUnfocused()

        fun onConnectedWithFacebook(token: AccessToken)
        fun onFailedToConnectWithFacebook(error: FacebookException)
        fun onFacebookButtonClicked()
        fun onToggleStateButtonClicked()

        fun onConnectedWithGoogle(account: GoogleSignInAccount)
        fun onFailedToConnectWithGoogle(error: ApiException)

        fun onLostPasswordButtonClicked()

        fun onConnectButtonClicked()
        fun onLoaderModalDismissed()
        fun onGoogleButtonClicked()
    }

    interface View {
        fun setLoginState()
        fun setSignupState()

        fun setLoginInputEnabled(enabled: Boolean)
        fun setPasswordInputEnabled(enabled: Boolean)

        /**
         * Takes a FieldState rather than text, so the view resolves the error message itself
         * through ErrorFieldState.errorMsg with its own Context.
         */
        fun setLoginFieldState(state: FieldState)
        fun setPasswordFieldState(state: FieldState)

        fun setToggleStateButtonEnabled(enabled: Boolean)
        fun setLostPasswordButtonEnabled(enabled: Boolean)

        fun setFacebookButtonEnabled(enabled: Boolean)
        fun connectWithFacebook()
        fun setConnectButtonEnabled(enabled: Boolean)

        fun setGoogleButtonEnabled(enabled: Boolean)
        fun connectWithGoogle()

        fun setLoaderModalErrorText(isBadCredentials: Boolean)
        fun setLoaderModalState(ok: Boolean)
        fun showLoaderModal(isLogin: Boolean, isSocial: Boolean, isFacebook: Boolean)

        fun snackError()
        fun snackInvalidForm()

        fun finishWithSuccess()

        /**
         * password and partialProfile may be null, so onboarding can start with only the login
         * string.
         */
        fun startOnboarding(login: String, password: String?, partialProfile: Profile?)
        /**
         * login prefills the lost password screen; it may be empty.
         */
        fun showLostPassword(login: String)
    }
}
