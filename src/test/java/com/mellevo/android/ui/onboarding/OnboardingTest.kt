package com.mellevo.android.ui.onboarding

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.core.content.ContextCompat
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.ui.LONG_WAIT
import com.mellevo.android.ui.common.view.loader.LoaderModalFragment
import com.mellevo.android.ui.connect.ConnectActivity
import com.mellevo.android.ui.endTexts
import com.mellevo.android.ui.main.MainActivity
import com.mellevo.android.ui.main.city.CityDialogFragment
import com.mellevo.android.ui.open
import com.mellevo.android.ui.signInLackingFields
import com.mellevo.android.ui.startedBy
import com.mellevo.android.ui.startup.StartupActivity
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.welcome.WelcomeActivity
import com.mellevo.android.ui.withText
import com.mellevo.stubs.server.LocalBackend
import com.mellevo.stubs.server.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class OnboardingTest : AppTest() {

    /** Fills the form as a user does: names, the date picker, the city picker (typing [city]) and the disclaimer. */
    private fun OnboardingActivity.fillIn(first: String, last: String, birthDate: LocalDate, city: String) {
        view.firstNameFieldInput.setText(first)
        view.lastNameFieldInput.setText(last)
        tap(view.birthDateFieldClickOverlay)
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        datePicker.updateDate(birthDate.year, birthDate.monthValue - 1, birthDate.dayOfMonth)
        tap(datePicker.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(birthDate), view.birthDateFieldInput.text.toString())
        tap(view.cityFieldClickOverlay)
        val cityPicker = supportFragmentManager.findFragmentByTag("CityDialogFragment") as CityDialogFragment
        cityPicker.view.textFieldInput.setText(city.take(3))
        waitUntil(LONG_WAIT) { cityPicker.view.suggestionsView.childCount > 0 }
        tap(cityPicker.view.suggestionsView.getChildAt(0))
        assertTrue(view.cityFieldInput.text.toString().startsWith(city))
        view.disclaimerCheckBox.performClick()
    }

    /** Completes the sign-up and closes the loader once it holds its success, as the user does. */
    private fun OnboardingActivity.complete() {
        tap(view.completeSignupButton)
        val loader = supportFragmentManager.findFragmentByTag("LoaderModalFragment") as LoaderModalFragment
        waitUntil(LONG_WAIT) { app.getString(R.string.onboarding_modal_sent_title) in loader.endTexts() }
        loader.dismiss()
        waitUntil(LONG_WAIT) { isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
    }


    @Test fun emailSignUpGoesThroughOnboardingCreatesTheAccountAndLandsOnMain() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        tap(welcome.window.decorView.withText(app.getString(R.string.welcome_button_signup))!!)
        val toConnect = shadowOf(welcome).nextStartedActivityForResult
        val connect = open<ConnectActivity>(toConnect.intent)
        connect.view.loginFieldInput.setText("lea.roux@example.com")
        connect.view.passwordFieldInput.setText("Secret123")
        tap(connect.view.connectButton)
        val toOnboarding = shadowOf(connect).nextStartedActivityForResult
        val onboarding = open<OnboardingActivity>(toOnboarding.intent)
        assertFalse(onboarding.view.emailField.isShown)
        onboarding.fillIn("Léa", "Roux", LocalDate.of(1995, 6, 20), "Lyon")
        onboarding.complete()

        val account = LocalBackend.accounts().single { it.email == "lea.roux@example.com" }
        assertEquals("Secret123", account.password)
        val profile = LocalBackend.profile(account.id)!!
        assertEquals(listOf("Léa", "Roux", "1995-06-20T00:00:00Z", "Lyon"),
            listOf(profile.text("firstName"), profile.text("lastName"), profile.text("dateBirthday"), profile.getObject("location").text("city")))

        shadowOf(connect).receiveResult(toOnboarding.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(connect).resultCode)
        shadowOf(welcome).receiveResult(toConnect.intent, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, startedBy(welcome))
    }

    @Test fun aSocialProfileLackingFieldsIsCompletedThroughPatchThenMainOpens() {
        val id = signInLackingFields("sam.petit@example.com")
        val splash = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        waitUntil(LONG_WAIT) { startedBy(splash) != null }
        val toOnboarding = shadowOf(splash).nextStartedActivityForResult
        val onboarding = open<OnboardingActivity>(toOnboarding.intent)
        assertTrue(onboarding.view.emailField.isShown)
        assertEquals("sam.petit@example.com", onboarding.view.emailFieldInput.text.toString())
        onboarding.fillIn("Sam", "Petit", LocalDate.of(1990, 1, 31), "Bordeaux")
        onboarding.complete()

        val profile = LocalBackend.profile(id)!!
        assertEquals(listOf("sam.petit@example.com", "Sam", "Petit", "1990-01-31T00:00:00Z", "Bordeaux", "true"),
            listOf(profile.text("email"), profile.text("firstName"), profile.text("lastName"), profile.text("dateBirthday"),
                profile.getObject("location").text("city"), profile.text("onboardingFinished")))
        shadowOf(splash).receiveResult(toOnboarding.intent, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, startedBy(splash))
    }

    @Test fun theFormRequiresEveryFieldAValidEmailAndTheDisclaimer() {
        val id = signInLackingFields("sam.petit@example.com")
        val splash = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        waitUntil(LONG_WAIT) { startedBy(splash) != null }
        val onboarding = open<OnboardingActivity>(shadowOf(splash).nextStartedActivityForResult.intent)
        val required = app.getString(R.string.global_form_error_required)
        onboarding.view.emailFieldInput.setText("sam.petit@")
        tap(onboarding.view.completeSignupButton)
        onboarding.view.run {
            assertEquals(listOf(app.getString(R.string.global_form_error_email), required, required, required, required),
                listOf(emailField.error, firstNameField.error, lastNameField.error, birthDateField.error, cityField.error))
            assertEquals(ContextCompat.getColor(app, R.color.wizCoral), disclaimerCheckBox.buttonTintList!!.defaultColor)
            // A blank name is still missing; ticking the disclaimer clears its error.
            firstNameFieldInput.setText("  ")
            firstNameFieldInput.onFocusChangeListener.onFocusChange(firstNameFieldInput, false)
            assertEquals(required, firstNameField.error)
            disclaimerCheckBox.performClick()
            assertEquals(ContextCompat.getColor(app, R.color.wizParma), disclaimerCheckBox.buttonTintList!!.defaultColor)
        }
        assertNull(onboarding.supportFragmentManager.findFragmentByTag("LoaderModalFragment"))
        assertEquals(null, LocalBackend.profile(id)!!["firstName"])
    }
}
