/*
 * Drives a login and signup screen: it keeps the typed email and password, validates them, and
 * switches between login and signup modes. A password login or a Facebook or Google callback
 * disables the form and shows a loader modal. It then runs a coroutine that authenticates, syncs
 * bookmarks, fetches the profile and notifies the model, and any failure is logged and shown as
 * the modal's failed state. The fetched profile is held until the modal is dismissed, and it then
 * decides between onboarding and finishing. Signup through the form makes no network call and goes
 * straight to onboarding with the typed credentials.
 */
package com.mellevo.android.ui.connect

import android.util.Patterns
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.mellevo.android.model.Profile
import com.mellevo.android.extension.withMinimumDuration
import com.mellevo.android.ui.BasePresenter
import com.mellevo.android.ui.common.viewmodel.FieldState
import com.mellevo.kommon.ktor.client.error.BadResponseException
import com.mellevo.kommon.log.Level
import com.mellevo.kommon.log.Log
import io.ktor.client.features.ResponseException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

internal class ConnectPresenter(private val model: ConnectFeature.Model, private val view: ConnectFeature.View, private val isInitialModeSignup: Boolean): BasePresenter(), ConnectFeature.Presenter {

  private val log = Log(this)

  /**
   * Flipped on each toggle. It decides whether connect logs in or starts onboarding, and which
   * mode the loader modal is told for social logins.
   */
  private var isLoginState = !isInitialModeSignup
  private var loginInput = ""
  private var passwordInput = ""
  /**
   * Set only by a connection coroutine after getProfile returns, and cleared in
   * onLoaderModalDismissed, so a dismissal after an earlier failure does nothing.
   */
  private var profile: Profile? = null

  /**
   * Cleared by the first invalid submission and never set again, so every later invalid submission
   * shows the snack.
   */
  private var firstAttempt = true

  override fun onViewDidLoad() {
    if (isInitialModeSignup) {
      model.notifyScreenView("Connect-Signup")
      view.setSignupState()
    } else {
      model.notifyScreenView("Connect-Login")
    }
  }

  override fun onLoginInputTextChanged(text: String) {
    // The login field is checked only on unfocus or submit, while the password is rechecked on
    // every keystroke.
    loginInput = text
  }

  override fun onLoginInputUnfocused() {
    checkLogin()
  }

  override fun onPasswordInputTextChanged(text: String) {
    passwordInput = text
    checkPassword()
  }

  override fun onPasswordInputUnfocused() {
    checkPassword()
  }

  override fun onLostPasswordButtonClicked() {
    view.showLostPassword(loginInput)
  }

  override fun onToggleStateButtonClicked() {
    if (isLoginState) {
      model.notifyScreenView("Connect-Signup")
      view.setSignupState()
    } else {
      model.notifyScreenView("Connect-Login")
      view.setLoginState()
    }
    isLoginState = !isLoginState
  }

  override fun onConnectButtonClicked() {
    // Boolean `and` does not short-circuit, so both checks run and both fields show their state.
    // With `&&`, an invalid email would leave the password field without a state.
    val isFormValid = checkLogin() and checkPassword()
    if (isFormValid) {
      if (isLoginState) {
        login()
      } else {
        // Form signup passes the password and no profile, while onboarding after a social login
        // passes the profile and no password.
        view.startOnboarding(loginInput, passwordInput, null)
      }
    } else if (firstAttempt) {
      // The first invalid submission only shows the field states, later ones also show a snack
      firstAttempt = false
    } else {
      view.snackInvalidForm()
    }
  }

  override fun onFacebookButtonClicked() {
    view.connectWithFacebook()
  }

  override fun onConnectedWithFacebook(token: AccessToken) {
    setLoading(true)
    view.showLoaderModal(isLoginState, true, true)
    // Cancellation is ignored so that a cancelled job neither logs nor touches the view.
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
      if (throwable !is CancellationException) {
        log.log(Level.ERROR, "Failed to connect with Facebook", throwable)
        setLoading(false)
        view.setLoaderModalState(false)
      }
    }
    launch(exceptionHandler) {
      // The steps run in order, and a throw from any of them skips the rest and reaches the
      // handler above.
      model.connectFacebook(token.token)
      model.syncBookmarks()
      profile = model.getProfile()
      model.notifyUserChanged(profile)
      setLoading(false)
      view.setLoaderModalState(true)
    }
  }

  override fun onFailedToConnectWithFacebook(error: FacebookException) {
    log.log(Level.ERROR, "Failed to connect with Facebook", error)
    view.snackError()
  }

  override fun onGoogleButtonClicked() {
    view.connectWithGoogle()
  }

  override fun onConnectedWithGoogle(account: GoogleSignInAccount) {
    setLoading(true)
    view.showLoaderModal(isLoginState, true, false)
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
      if (throwable !is CancellationException) {
        log.log(Level.ERROR, "Failed to connect with Google", throwable)
        setLoading(false)
        view.setLoaderModalState(false)
      }
    }
    launch(exceptionHandler) {
      // `!!` throws when the account carries no server auth code, and the handler then reports a
      // failed connection.
      model.connectGoogle(account.serverAuthCode!!)
      model.syncBookmarks()
      profile = model.getProfile()
      model.notifyUserChanged(profile)
      setLoading(false)
      view.setLoaderModalState(true)
    }
  }

  override fun onFailedToConnectWithGoogle(error: ApiException) {
    log.log(Level.ERROR, "Failed to connect with Google", error)
    view.snackError()
  }

  override fun onLoaderModalDismissed() {
    if (profile == null) {
      return
    }
    // requiresOnboarding on the fetched profile chooses between onboarding with that profile and
    // closing the screen.
    if (profile!!.requiresOnboarding()) {
      view.startOnboarding(loginInput, null, profile)
    } else {
      view.finishWithSuccess()
    }
    // Clearing the profile makes any further dismissal a no-op.
    profile = null
  }

  override fun onOnboardingResult(success: Boolean) {
    // A failed onboarding leaves this screen open with its current state.
    if (success) {
      view.finishWithSuccess()
    }
  }

  private fun login() {
    setLoading(true)
    view.showLoaderModal(true, false, false)
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
      if (throwable !is CancellationException) {
        log.log(Level.ERROR, "Failed to login", throwable)
        // Only a BadResponseException whose cause response has status 400 to 403 counts as a
        // client error. For example, 401 gives true, 500 gives false, and any other throwable
        // gives false.
        val isClientError = if (throwable is BadResponseException) {
          (throwable.cause as ResponseException).response.status.value in 400..403
        } else {
          false
        }
        view.setLoaderModalErrorText(isClientError)
        view.setLoaderModalState(false)
        setLoading(false)
      }
    }
    launch(exceptionHandler) {
      withMinimumDuration(1000) {
        model.login(loginInput, passwordInput)
        model.syncBookmarks()
        profile = model.getProfile()
        model.notifyUserChanged(profile)
      }
      setLoading(false)
      view.setLoaderModalState(true)
    }
  }

  /**
   * Every connection path calls this with true before starting and with false on success or
   * failure, so the form is never left disabled after a result.
   */
  private fun setLoading(loading: Boolean) {
    view.setLoginInputEnabled(!loading)
    view.setPasswordInputEnabled(!loading)
    view.setLostPasswordButtonEnabled(!loading)
    view.setToggleStateButtonEnabled(!loading)
    if (loading) {
      view.setFacebookButtonEnabled(false)
      view.setGoogleButtonEnabled(false)
      view.setConnectButtonEnabled(false)
    } else {
      view.setFacebookButtonEnabled(true)
      view.setGoogleButtonEnabled(true)
      view.setConnectButtonEnabled(true)
    }
  }

  private fun checkLogin(): Boolean {
    val (state, isValid) = if (loginInput.isBlank()) {
      Pair(FieldState.EmptyRequiredFieldState, false)
    } else {
      if (Patterns.EMAIL_ADDRESS.matcher(loginInput).matches()) {
        Pair(FieldState.ValidFieldState, true)
      } else {
        Pair(FieldState.InvalidEmailFieldState, false)
      }
    }
    view.setLoginFieldState(state)
    return isValid
  }

  private fun checkPassword(): Boolean {
    // isEmpty rather than isBlank, so "   " is accepted; any non-empty password is valid, with no
    // length rule.
    val (state, isValid) = if (passwordInput.isEmpty()) {
      Pair(FieldState.EmptyRequiredFieldState, false)
    } else {
      Pair(FieldState.ValidFieldState, true)
    }
    view.setPasswordFieldState(state)
    return isValid
  }

}
