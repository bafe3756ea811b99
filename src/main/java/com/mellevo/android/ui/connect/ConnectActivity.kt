/*
 * Runs the sign-in and sign-up screen as the passive view of a presenter. onCreate builds a
 * ConnectView and a ConnectPresenter, then hands button clicks, text changes and focus loss to the
 * presenter, which calls back into the set, show and snack methods to update the widgets.
 * Facebook, Google and onboarding flows leave this activity, and onActivityResult sends their
 * results back to the presenter by request code. The loader modal and lost-password screens are
 * fragments added under a tag, and later calls find the loader again by that same tag.
 */
package com.mellevo.android.ui.connect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.annotation.StringRes
import androidx.fragment.app.commitNow

import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.mellevo.android.R
import com.mellevo.android.extension.onTextChanged
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.model.Profile
import com.mellevo.android.ui.BaseActivity
import com.mellevo.android.ui.common.view.loader.LoaderModalCallback
import com.mellevo.android.ui.common.view.loader.LoaderModalFragment
import com.mellevo.android.ui.common.viewmodel.FieldState
import com.mellevo.android.ui.connect.recover.LostPasswordFragment
import com.mellevo.android.ui.onboarding.OnboardingActivity
import com.mellevo.android.util.FacebookConnect
import com.mellevo.kommon.log.Log

import splitties.bundle.BundleSpec
import splitties.bundle.bundle
import splitties.bundle.putExtras
import splitties.bundle.withExtras
import splitties.init.appCtx

class ConnectActivity : BaseActivity(), ConnectFeature.View, LoaderModalCallback {

    /**
     * Holds the manager of the latest Facebook attempt so onActivityResult can pass it the
     * Facebook result. It stays null until connectWithFacebook runs.
     */
    var fbCallbackManager: CallbackManager? = null
    private val log = Log(this)

    /**
     * Assigned in onCreate before any listener is wired, so every listener callback reaches an
     * initialised presenter.
     */
    override lateinit var presenter: ConnectFeature.Presenter
    lateinit var view: ConnectView

    override fun connectWithFacebook() {
        // A new manager is made for each attempt. The trailing lambda given to
        // FacebookConnect.Callback unregisters this same manager from the shared
        // FacebookConnect.manager.
        val callbackManager = CallbackManager.Factory.create()
        FacebookConnect.manager.registerCallback(
            callbackManager,
            FacebookConnect.Callback(
                presenter::onConnectedWithFacebook,
                presenter::onFailedToConnectWithFacebook
            ) { FacebookConnect.manager.unregisterCallback(callbackManager) }
        )
        // Starts the Facebook login flow, and its result comes back later through
        // onActivityResult.
        FacebookConnect.manager.logInWithReadPermissions(this, FacebookConnect.permissions)
        callbackManager
            .let {
                // Replaces any earlier manager, so only the most recent attempt gets the results
                // passed on.
                fbCallbackManager = it
            }
    }

    override fun connectWithGoogle() {
        GoogleSignIn
            .getClient(
                appCtx,
                buildGoogleSignInOptions()
            )
            .apply {
                // The sign-in result comes back under RC_GOOGLE_SIGN_IN and is handled in
                // onActivityResult.
                startActivityForResult(
                    signInIntent,
                    RC_GOOGLE_SIGN_IN
                )
            }
    }

    override fun finishWithSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Request codes reserved by the Facebook SDK
        if (requestCode >= FacebookSdk.getCallbackRequestCodeOffset() && requestCode < FacebookSdk.getCallbackRequestCodeOffset() + 100) {

            // The range is 100 codes wide. For example, with an offset of 1000, codes 1000 through
            // 1099 come here.
            fbCallbackManager?.let { callbackManager ->
                callbackManager.onActivityResult(requestCode, resultCode, data)
            } ?: run {
                // If no Facebook attempt ran in this activity instance, the result is only logged
                // and then dropped.
                log.w("Received result from Facebook Activity without any CallbackManager set")
            }
        } else if (requestCode == RC_GOOGLE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            val account = try {
                // getResult throws ApiException when sign-in fails. The !! turns a null account
                // into a NullPointerException, which this catch does not handle.
                task.getResult(ApiException::class.java)!!
            } catch (e: ApiException) {
                presenter.onFailedToConnectWithGoogle(e)
                // Returning here skips onConnectedWithGoogle, so the presenter gets only one of
                // the two calls.
                return
            }
            presenter.onConnectedWithGoogle(account)
        } else if (requestCode == RC_ONBOARDING) {
            // Any result other than RESULT_OK, including a cancelled onboarding, is reported as
            // false.
            presenter.onOnboardingResult(resultCode == Activity.RESULT_OK)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is built before the presenter, because the presenter takes this activity as its
        // view and onViewDidLoad may update widgets.
        view =
                ConnectView(this)
        setContentView(view.root)

        // withExtras reads isSignupMode from this activity's intent extras through ExtrasSpec, so
        // the launching code must put that extra.
        presenter = withExtras(ExtrasSpec) {
            ConnectPresenter(ConnectModel(), this@ConnectActivity, isSignupMode)
        }

        view.facebookConnectButton.safeOnClick { presenter.onFacebookButtonClicked() }
        view.googleConnectButton.safeOnClick { presenter.onGoogleButtonClicked() }
        view.loginFieldInput.onTextChanged { presenter.onLoginInputTextChanged(it) }
        view.passwordFieldInput.onTextChanged { presenter.onPasswordInputTextChanged(it) }
        // Only losing focus is reported. Gaining focus is ignored.
        view.loginFieldInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                presenter.onLoginInputUnfocused()
            }
        }
        view.passwordFieldInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                presenter.onPasswordInputUnfocused()
            }
        }
        view.lostPasswordButton.safeOnClick { presenter.onLostPasswordButtonClicked() }
        view.connectButton.safeOnClick { presenter.onConnectButtonClicked() }
        view.toggleStateButton.safeOnClick { presenter.onToggleStateButtonClicked() }

        // Called last, so the presenter's first updates find the presenter field set and every
        // listener wired.
        presenter.onViewDidLoad()
    }

    override fun onLoaderModalResult(result: LoaderModalCallback.Result) {
        // The result value is ignored, so every way of closing the modal is reported the same way.
        presenter.onLoaderModalDismissed()
    }

    override fun setConnectButtonEnabled(
        enabled: Boolean
    ) {
        view.connectButton.isEnabled = enabled
    }

    override fun setFacebookButtonEnabled(
        enabled: Boolean
    ) {
        view.facebookConnectButton.isEnabled = enabled
    }

    override fun setGoogleButtonEnabled(
        enabled: Boolean
    ) {
        view.googleConnectButton.isEnabled = enabled
    }

    override fun setLoaderModalErrorText(
        isBadCredentials: Boolean
    ) {
        (supportFragmentManager.findFragmentByTag("LoaderModalFragment") as LoaderModalFragment?)
            ?.also {
                // Does nothing if no fragment is tagged LoaderModalFragment. Otherwise the chosen
                // resource is written into that fragment's existing arguments under
                // "errorTextRes".
                @StringRes
                val errorTextRes =
                    if (isBadCredentials)
                        R.string.connect_loader_error_text_credentials
                    else
                        R.string.connect_loader_error_text
                it.requireArguments().putInt("errorTextRes", errorTextRes)
            }
    }

    /**
     * Finds the loader by its tag and moves it to its success or error end state. Does nothing if
     * the loader is absent.
     */
    override fun setLoaderModalState(
        ok: Boolean
    ) {
        (supportFragmentManager.findFragmentByTag("LoaderModalFragment") as LoaderModalFragment?)?.transitionToEndState(ok)
    }

    override fun setLoginFieldState(
        state: FieldState
    ) {
        // Any state other than ErrorFieldState sets the error to null, which clears a shown error.
        view.loginField.error = (state as? FieldState.ErrorFieldState)?.errorMsg(view.ctx)
    }

    override fun setLoginInputEnabled(
        enabled: Boolean
    ) {
        view.loginField.isEnabled = enabled
    }

    override fun setLoginState() {
        view.setLoginState()
    }

    override fun setLostPasswordButtonEnabled(
        enabled: Boolean
    ) {
        view.lostPasswordButton.isEnabled = enabled
    }

    override fun setPasswordFieldState(
        state: FieldState
    ) {
        // Same rule as the login field: only ErrorFieldState shows a message.
        view.passwordField.error = (state as? FieldState.ErrorFieldState)?.errorMsg(view.ctx)
    }

    override fun setPasswordInputEnabled(
        enabled: Boolean
    ) {
        view.passwordField.isEnabled = enabled
    }

    /**
     * Relabels the shared widgets for sign-up and hides the lost-password button. setLoginState
     * leaves this work to ConnectView instead.
     */
    override fun setSignupState() {
        view.titleView.setText(R.string.connect_title_signup)
        view.facebookConnectButton.setText(R.string.connect_facebook_signup)
        view.googleConnectButton.setText(R.string.connect_google_signup)
        view.lostPasswordButton.visibility = View.GONE
        view.connectButton.setText(R.string.connect_button_connect_signup)
        view.toggleStateButton
            .run {
                // The toggle label is built by the view's txtWithColoredAccent, using
                // R.color.wizParma as the accent.
                text = with(view) { this@run.txtWithColoredAccent(R.string.connect_button_toggle_login, R.color.wizParma) }
            }
    }

    override fun setToggleStateButtonEnabled(
        enabled: Boolean
    ) {
        view.toggleStateButton.isEnabled = enabled
    }

    override fun showLoaderModal(
        isLogin: Boolean,
        isSocial: Boolean,
        isFacebook: Boolean
    ) {
        // Credential login gets null title and subtitle and closes itself once loaded. Social
        // login also gets nulls but stays open. Social sign-up gets the sign-up title with a
        // Facebook or Google subtitle.
        @StringRes
        val titleTextRes =
            if (isLogin)
                null
            else
                R.string.connect_loader_loaded_title_signup
        // With isLogin and isSocial both false, that is credential sign-up, this throws Error
        // before any fragment is added.
        @StringRes
        val subTitleTextRes =
            if (isLogin)
                null
            else if (isSocial)
                if (isFacebook)
                    R.string.connect_loader_loaded_text_signup_facebook
                else
                    R.string.connect_loader_loaded_text_signup_google
            else
                throw Error()
        // commitNow adds the fragment at once, so a following findFragmentByTag in
        // setLoaderModalState or setLoaderModalErrorText finds it. allowStateLoss lets the commit
        // go ahead even after state has been saved.
        supportFragmentManager.commitNow(allowStateLoss = true) {
            add(
                LoaderModalFragment.create(
                    R.string.connect_loader_loading_title,
                    null,
                    titleTextRes,
                    subTitleTextRes,
                    null,
                    R.string.connect_loader_error_title,
                    R.string.connect_loader_error_text,
                    dismissOnLoaded = isLogin && !isSocial
                ),
                "LoaderModalFragment"
            )
        }
    }

    override fun showLostPassword(
        login: String
    ) {
        // Added at once under its tag, with the current login passed in the "login" argument.
        supportFragmentManager.commitNow(allowStateLoss = true) {
            add(
                LostPasswordFragment().apply {
                    arguments = Bundle().apply {
                        putString("login", login)
                    }
                },
                "LostPasswordFragment"
            )
        }
    }

    override fun snackError() {
        Snackbar
            .make(
                findViewById(android.R.id.content),
                resources.getText(R.string.global_snack_error),
                Snackbar.LENGTH_LONG
            )
            .apply {
                // The largest elevation draws the snackbar above sibling views in the content
                // frame.
                view.elevation = Float.MAX_VALUE
                show()
            }
    }

    override fun snackInvalidForm() {
        Snackbar
            .make(
                findViewById(android.R.id.content),
                resources.getText(R.string.global_snack_invalid_form),
                Snackbar.LENGTH_LONG
            )
            .apply {
                // Same layering as snackError.
                view.elevation = Float.MAX_VALUE
                show()
            }
    }

    override fun startOnboarding(
        login: String,
        password: String?,
        partialProfile: Profile?
    ) {
        // Extras are written through OnboardingActivity.ExtrasSpec. The password and partial
        // profile may be null.
        Intent(this, OnboardingActivity::class.java)
            .apply {
                putExtras(OnboardingActivity.ExtrasSpec) {
                    email = login
                    this.password = password
                    profile = partialProfile
                }
            }
            .also {
                // The outcome comes back to the RC_ONBOARDING branch of onActivityResult.
                startActivityForResult(it, RC_ONBOARDING)
            }
    }

    /**
     * Typed intent extras for launching this activity, read once in onCreate to choose sign-up or
     * login mode.
     */
    object ExtrasSpec : BundleSpec() {

        var isSignupMode: Boolean by bundle()
    }

    companion object {

        /**
         * Request codes route results in onActivityResult, so the two values must stay different.
         */
        const val RC_ONBOARDING = 2

        const val RC_GOOGLE_SIGN_IN = 1

        /**
         * Adds a server auth code request, email and profile on top of DEFAULT_SIGN_IN. It is
         * rebuilt on each connectWithGoogle call.
         */
        private fun buildGoogleSignInOptions() = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID")
            .requestEmail()
            .requestProfile()
            .build()
    }
}
