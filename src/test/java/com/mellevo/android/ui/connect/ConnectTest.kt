/*
 * Drives ConnectActivity against the local backend: form validation, email log-in with its loader,
 * onboarding for incomplete accounts, and social sign-in through answers set on LoginManager and
 * GoogleSignIn. It also covers the sync of bookmarks saved before sign-in and the lost-password
 * dialog. Each test builds the screen through connect, which keeps the controller for lifecycle
 * steps, and waits up to LONG_WAIT for backend work.
 */
package com.mellevo.android.ui.connect

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.textfield.TextInputLayout
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.SEED_EMAIL
import com.mellevo.android.SEED_PASSWORD
import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.model.Profile
import com.mellevo.android.ui.LONG_WAIT
import com.mellevo.android.ui.common.view.loader.LoaderModalFragment
import com.mellevo.android.ui.connect.recover.LostPasswordFragment
import com.mellevo.android.ui.endTexts
import com.mellevo.android.ui.onboarding.OnboardingActivity
import com.mellevo.android.ui.relayResult
import com.mellevo.android.ui.screenTexts
import com.mellevo.android.ui.startedBy
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.texts
import com.mellevo.android.ui.tree
import com.mellevo.android.ui.withText
import com.mellevo.kommon.client.account.AccountApi
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.of
import com.mellevo.stubs.server.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import splitties.bundle.putExtras

/** The connect screen: email log-in, Facebook and Google through their stand-ins, lost password. */
class ConnectTest : AppTest() {

    /**
     * The social answers are static, so they are cleared after each test lest one leak into the
     * next.
     */
    @After fun noSocialAnswer() {
        LoginManager.testAccessToken = null
        GoogleSignIn.testServerAuthCode = null
    }

    private lateinit var controller: ActivityController<ConnectActivity>

    /**
     * The sign-up mode travels as the isSignupMode extra, setup brings the screen to resumed, and
     * the controller is kept for later lifecycle steps.
     */
    private fun connect(signup: Boolean = false): ConnectActivity = Robolectric.buildActivity(ConnectActivity::class.java,
        Intent(app, ConnectActivity::class.java).apply { putExtras(ConnectActivity.ExtrasSpec) { isSignupMode = signup } }).setup().also { controller = it }.get()

    private fun ConnectActivity.logIn(email: String, password: String) {
        view.loginFieldInput.setText(email)
        view.passwordFieldInput.setText(password)
        tap(view.connectButton)
    }

    /**
     * Null when no fragment carries the loader's tag, which closeLoader waits for after
     * dismissing.
     */
    private val ConnectActivity.loader get() = supportFragmentManager.findFragmentByTag("LoaderModalFragment") as LoaderModalFragment?

    /** Closes the social loader once the sign-in is over (the form is enabled again), as the user does. */
    private fun ConnectActivity.closeLoader() {
        // An enabled connect button marks the sign-in as over.
        waitUntil(LONG_WAIT) { view.connectButton.isEnabled }
        loader!!.dismiss()
        // dismiss commits a fragment transaction that runs later, hence the wait for the tag to
        // go.
        waitUntil(LONG_WAIT) { loader == null }
    }

    /**
     * Saved before any sign-in, so it sits in the local bookmarks that the sign-in must send.
     */
    private fun bookmarkAsVisitor(jobId: String) = runBlocking { get<JobBookmarksService>().saveBookmark(jobId) }

    @Test fun anInvalidFormShowsTheFieldErrorsThenTheSnackbarOnTheSecondSubmit() {
        val screen = connect()
        // An incomplete address and an empty password: the first submit only marks the fields.
        screen.logIn("camille.martin@", "")
        assertEquals(app.getString(R.string.global_form_error_email), screen.view.loginField.error)
        assertEquals(app.getString(R.string.global_form_error_required), screen.view.passwordField.error)
        assertFalse(app.getString(R.string.global_snack_invalid_form) in screen.screenTexts)
        // The second submit of the same invalid form adds the snackbar, and no loader opens since
        // nothing was sent.
        tap(screen.view.connectButton)
        assertTrue(app.getString(R.string.global_snack_invalid_form) in screen.screenTexts)
        assertNull(screen.loader)
    }

    @Test fun theLoginMustBeAnEmailAndThePasswordIsRequiredOfAnyLength() {
        val view = connect().view
        val required = app.getString(R.string.global_form_error_required)
        fun loginState(text: String): CharSequence? {
            view.loginFieldInput.setText(text)
            // The login is checked when its field loses focus, so the listener is fired by hand.
            view.loginFieldInput.onFocusChangeListener.onFocusChange(view.loginFieldInput, false)
            return view.loginField.error
        }
        // A blank login is missing rather than badly formed; a good address clears the error.
        assertEquals(listOf(required, app.getString(R.string.global_form_error_email), null),
            listOf(loginState("   "), loginState("camille@martin"), loginState("camille.martin@example.com")))
        // The password is checked as it is typed: emptied it is missing, one character (even a blank) is enough.
        view.passwordFieldInput.setText("x")
        view.passwordFieldInput.setText("")
        assertEquals(required, view.passwordField.error)
        view.passwordFieldInput.setText(" ")
        assertNull(view.passwordField.error)
    }

    @Test fun aGoodAccountSignsInSyncsTheLocalBookmarksAndFinishesWithSuccess() {
        bookmarkAsVisitor("job-03")
        val screen = connect()
        screen.logIn(SEED_EMAIL, SEED_PASSWORD)
        // The bookmark may reach the backend after the screen finishes, hence its own wait below.
        waitUntil(LONG_WAIT) { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(runBlocking { get<AuthApi>().isLoggedIn() })
        waitUntil(LONG_WAIT) { LocalBackend.bookmarks("u-camille").any { it.jobId == "job-03" } }
    }

    @Test fun aLogInThatNeedsOnboardingOpensItAndBackingOutLeavesTheFormUsable() {
        // An account created without its city needs onboarding.
        runBlocking { get<AccountApi>().signup("Léa", "Roux", "lea.roux@example.com", "Secret123", "fr_FR", Date.of(1995, 6, 20)) }
        // Logs out so that the form's log-in starts signed out.
        runBlocking { get<AuthApi>().logout() }
        val screen = connect()
        screen.logIn("lea.roux@example.com", "Secret123")
        waitUntil(LONG_WAIT) { startedBy(screen) != null }
        val onboarding = shadowOf(screen).nextStartedActivityForResult
        assertEquals(OnboardingActivity::class.java.name, onboarding.intent.component!!.className)
        // Backing out of onboarding must leave the screen open, with its form enabled again.
        shadowOf(screen).receiveResult(onboarding.intent, Activity.RESULT_CANCELED, null)
        assertFalse(screen.isFinishing)
        assertTrue(screen.view.connectButton.isEnabled && screen.view.loginField.isEnabled)
    }

    @Test fun aWrongPasswordShowsTheCredentialsErrorInTheLoader() {
        val screen = connect()
        screen.logIn(SEED_EMAIL, "Wrong-password")
        // The button is enabled again once the failed log-in is over.
        waitUntil(LONG_WAIT) { screen.view.connectButton.isEnabled }
        assertTrue(app.getString(R.string.connect_loader_error_text_credentials) in screen.loader!!.endTexts())
        assertFalse(screen.isFinishing)
        assertFalse(runBlocking { get<AuthApi>().isLoggedIn() })
        // Once the error has played, the loader can be closed, also after the user leaves the app and comes back.
        waitUntil(LONG_WAIT) { screen.loader!!.isCancelable }
        // A full stop and restart of the activity, as when the user leaves the app and returns.
        controller.pause().stop().restart().resume()
        assertTrue(screen.loader!!.isCancelable)
    }

    @Test fun facebookSignUpOfANewPersonGoesToOnboarding() {
        // LoginManager's test token, which the backend is told next to map to the new person's
        // email.
        LoginManager.testAccessToken = "fb-token-sam"
        LocalBackend.registerSocialToken("fb-token-sam", "sam.petit@example.com")
        val screen = connect(signup = true)
        tap(screen.view.facebookConnectButton)
        relayResult(screen)
        // The Facebook sign-up text in the loader's end state shows that the account was created.
        waitUntil(LONG_WAIT) { app.getString(R.string.connect_loader_loaded_text_signup_facebook) in screen.loader!!.endTexts() }
        screen.closeLoader()
        val onboarding = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(OnboardingActivity::class.java.name, onboarding.component!!.className)
        val account = LocalBackend.accounts().single { it.email == "sam.petit@example.com" }
        // Onboarding receives the created account's profile as the "profile" extra.
        assertEquals(account.id, onboarding.getParcelableExtra<Profile>("profile")!!.id)
    }

    @Test fun googleSignInOfAKnownPersonSyncsTheLocalBookmarksAndFinishesWithSuccess() {
        bookmarkAsVisitor("job-05")
        val screen = connect()
        // A sign-in that comes back with no data shows the error snackbar.
        tap(screen.view.googleConnectButton)
        // The started sign-in is answered by hand with RESULT_CANCELED and no data.
        val cancelled = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        waitUntil(LONG_WAIT) { app.getString(R.string.global_snack_error) in screen.screenTexts }

        GoogleSignIn.testServerAuthCode = "google-code-camille"
        // The code now maps to the seed account, so this second attempt signs in a known person.
        LocalBackend.registerSocialToken("google-code-camille", SEED_EMAIL)
        tap(screen.view.googleConnectButton)
        relayResult(screen)
        screen.closeLoader()
        // A known person needs no onboarding, so closing the loader finishes the screen with
        // RESULT_OK.
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        waitUntil(LONG_WAIT) { LocalBackend.bookmarks("u-camille").any { it.jobId == "job-05" } }
    }

    @Test fun lostPasswordIsPrefilledRefusesABadEmailSendsTheRequestAndItsButtonCloses() {
        val screen = connect()
        // Not a valid address, so the dialog opens with this text and an email error.
        screen.view.loginFieldInput.setText("camille.martin")
        tap(screen.view.lostPasswordButton)
        val dialog = screen.supportFragmentManager.findFragmentByTag("LostPasswordFragment") as LostPasswordFragment
        // The dialog holds exactly one EditText and one TextInputLayout, and single fails
        // otherwise.
        val email = dialog.requireView().tree().filterIsInstance<EditText>().single()
        val field = dialog.requireView().tree().filterIsInstance<TextInputLayout>().single()
        val reset = dialog.requireView().withText(app.getString(R.string.lost_password_button))!!
        assertEquals("camille.martin", email.text.toString())
        assertEquals(app.getString(R.string.global_form_error_email), field.error)
        // The bad address blocks the request, so the backend records none.
        tap(reset)
        assertTrue(LocalBackend.lostPasswordRequests().isEmpty())

        email.setText(SEED_EMAIL)
        tap(reset)
        // With a valid address, the backend records exactly one request.
        waitUntil(LONG_WAIT) { LocalBackend.lostPasswordRequests() == listOf(SEED_EMAIL) }
        // The loader lives in the dialog's child fragment manager, not the activity's.
        val loader = dialog.childFragmentManager.findFragmentByTag("LoaderModalFragment") as LoaderModalFragment
        waitUntil(LONG_WAIT) { app.getString(R.string.lost_password_loader_loaded_button) in loader.endTexts() }
        tap(loader.requireView().tree().first { (it as? TextView)?.text == app.getString(R.string.lost_password_loader_loaded_button) })
        // The loader's end button closes the dialog too, and the removal is asynchronous, hence
        // the wait.
        waitUntil(LONG_WAIT) { screen.supportFragmentManager.findFragmentByTag("LostPasswordFragment") == null }
    }
}
