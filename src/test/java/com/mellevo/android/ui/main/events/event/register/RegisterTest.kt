/*
 * Robolectric tests for the event registration sheet opened from the first event's screen.
 * openRegistration taps the register button and waits until the fragment tagged Register has a
 * view. pickResume answers the document picker's GET_CONTENT request with a content URI whose
 * bytes are registered on the shadow content resolver, so the form can read the file. Sends are
 * checked on LocalBackend: first the participation body's fields, then the uploaded file, found by
 * resumeFileId, which must be confirmed and byte-equal. The validation test checks the field
 * errors, the coral colour on the consent and résumé rows, and that nothing is sent while consent
 * is missing.
 */
package com.mellevo.android.ui.main.events.event.register

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.ui.LONG_WAIT
import com.mellevo.android.ui.common.view.loader.LoaderModalFragment
import com.mellevo.android.ui.endTexts
import com.mellevo.android.ui.main.events.event.EventActivity
import com.mellevo.android.ui.main.events.event.openFirstEvent
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.ui
import com.mellevo.stubs.server.LocalBackend
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import splitties.resources.color

class RegisterTest : AppTest() {

    private fun EventActivity.openRegistration(): RegisterFragment {
        tap(view.registerButton)
        // The fragment exists before its view is created; waiting for the view lets callers read
        // the form at once.
        waitUntil { supportFragmentManager.findFragmentByTag("Register")?.view != null }
        return supportFragmentManager.findFragmentByTag("Register") as RegisterFragment
    }

    /** Taps the résumé button and picks [name] in the document picker that it opens. */
    private fun EventActivity.pickResume(ui: RegisterView, name: String, bytes: ByteArray) {
        tap(ui.uploadResumeButton)
        // The picker is started for a result, so its request is read here and answered below.
        val picker = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val resume = Uri.parse("content://org.example.documents/$name")
        // The stream is registered before the result is delivered, so it is in place when the form
        // opens the URI.
        shadowOf(app.contentResolver).registerInputStream(resume, bytes.inputStream())
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(resume))
        // The button then shows the picked file's name.
        assertEquals(name, ui.uploadResumeButton.text.toString())
    }

    @Test fun aSignedInCandidateRegistersWithTheirResumeAndTheSheetCloses() {
        signIn()
        val activity = openFirstEvent()
        val sheet = activity.openRegistration()
        val ui = sheet.ui<RegisterView>()
        // The form is filled from the signed-in profile asynchronously.
        waitUntil { ui.firstNameFieldInput.text.toString() == "Camille" }
        assertEquals(listOf("Martin", "camille.martin@example.com", "+33612345678"), listOf(ui.lastNameFieldInput, ui.emailFieldInput, ui.phoneFieldInput).map { it.text.toString() })
        // A signed-in user has accepted the terms: the required consent is given and hidden.
        assertEquals(View.GONE, ui.disclaimer2Container.visibility)

        val bytes = "%PDF-1.4 Camille Martin".toByteArray()
        activity.pickResume(ui, "cv-camille.pdf", bytes)

        tap(ui.registerButton)
        // The loader modal shows as a child of the sheet while sending.
        waitUntil { sheet.childFragmentManager.findFragmentByTag("LoaderModalFragment") != null }
        val modal = sheet.childFragmentManager.findFragmentByTag("LoaderModalFragment") as LoaderModalFragment
        // LONG_WAIT covers the upload and the registration call, both of which run before the
        // participation shows on the backend.
        waitUntil(LONG_WAIT) { LocalBackend.participations().isNotEmpty() }

        val participation = LocalBackend.participations().single()
        assertEquals("evt-01", participation.eventId)
        val body = participation.body
        // Each value is read as a JSON primitive in this key order; utmMedium is sent as app-jobs.
        assertEquals(listOf("Camille", "Martin", "camille.martin@example.com", "+33612345678", "u-camille", "app-jobs"),
            listOf("firstName", "lastName", "mail", "phone", "profileId", "utmMedium").map { body[it]!!.primitive.content })
        // The résumé is matched by the id the body carries, and single throws if none or several
        // match.
        val file = LocalBackend.files().single { it.id == body["resumeFileId"]!!.primitive.content }
        // After upload the file must also be confirmed, not just stored.
        assertTrue(file.confirmed)
        assertTrue(bytes.contentEquals(file.bytes!!))
        assertEquals("application/pdf", file.contentType)

        // Once the modal has shown the registration as sent, closing it closes the sheet.
        waitUntil(LONG_WAIT) { app.getString(R.string.main_event_register_modal_sent_title) in modal.endTexts() }
        // Cancelling the modal's dialog dismisses it, and the sheet must then leave the activity's
        // fragments.
        modal.requireDialog().cancel()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("Register") == null }
    }

    @Test fun aVisitorRegistersWithTheRequiredConsentAndAResume() {
        val activity = openFirstEvent()
        val sheet = activity.openRegistration()
        val ui = sheet.ui<RegisterView>()
        ui.firstNameFieldInput.setText("Léa")
        ui.lastNameFieldInput.setText("Durand")
        ui.emailFieldInput.setText("lea.durand@example.com")
        ui.phoneFieldInput.setText("+33 6 11 22 33 44")
        // Tapping the container ticks the required consent, which a visitor must give.
        tap(ui.disclaimer2Container)
        val bytes = "%PDF-1.4 Léa Durand".toByteArray()
        activity.pickResume(ui, "cv-lea.pdf", bytes)

        tap(ui.registerButton)
        waitUntil(LONG_WAIT) { LocalBackend.participations().isNotEmpty() }
        val body = LocalBackend.participations().single().body
        assertEquals(listOf("Léa", "Durand", "lea.durand@example.com"), listOf("firstName", "lastName", "mail").map { body[it]!!.primitive.content })
        // A visitor sends no profileId, or a null one.
        assertNull(body["profileId"]?.primitive?.contentOrNull)
        val file = LocalBackend.files().single { it.id == body["resumeFileId"]!!.primitive.content }
        assertTrue(file.confirmed)
        assertTrue(bytes.contentEquals(file.bytes!!))
        val modal = sheet.childFragmentManager.findFragmentByTag("LoaderModalFragment") as LoaderModalFragment
        waitUntil(LONG_WAIT) { app.getString(R.string.main_event_register_modal_sent_title) in modal.endTexts() }
    }

    @Test fun theFormChecksNamesEmailPhoneResumeAndTheRequiredConsentBeforeSending() {
        val sheet = openFirstEvent().openRegistration()
        val ui = sheet.ui<RegisterView>()
        val required = app.getString(R.string.global_form_error_required)
        // Coral marks a row in error.
        val coral = app.color(R.color.wizCoral)

        // An empty submit gives every field the required error and turns both the consent and
        // résumé rows coral.
        tap(ui.registerButton)
        assertEquals(listOf(required, required, required, required), listOf(ui.firstNameField, ui.lastNameField, ui.emailField, ui.phoneField).map { it.error })
        assertEquals(View.VISIBLE, ui.disclaimer2Container.visibility)
        assertEquals(coral, ui.disclaimer2Text.currentTextColor)
        assertEquals(coral, ui.uploadResumeButton.currentTextColor)

        ui.firstNameFieldInput.setText("Léa")
        // Spaces alone count as empty and get the required error.
        ui.lastNameFieldInput.setText("   ")
        ui.emailFieldInput.setText("lea@")
        ui.phoneFieldInput.setText("phone")
        // Each field is also checked when it loses the focus.
        ui.emailFieldInput.onFocusChangeListener.onFocusChange(ui.emailFieldInput, false)
        assertEquals(app.getString(R.string.global_form_error_email), ui.emailField.error)
        tap(ui.registerButton)
        // The first name passes, and each other field fails on its own rule.
        assertEquals(listOf(null, required, app.getString(R.string.global_form_error_email), app.getString(R.string.global_form_error_phone)),
            listOf(ui.firstNameField, ui.lastNameField, ui.emailField, ui.phoneField).map { it.error?.toString() })

        // Valid fields, but the required consent is not given: still nothing is sent.
        ui.lastNameFieldInput.setText("Durand")
        ui.emailFieldInput.setText("lea.durand@example.com")
        ui.phoneFieldInput.setText("+33 6 11 22 33 44")
        tap(ui.registerButton)
        // All fields pass now, yet the consent stays coral.
        assertEquals(listOf<String?>(null, null, null, null), listOf(ui.firstNameField, ui.lastNameField, ui.emailField, ui.phoneField).map { it.error })
        assertEquals(coral, ui.disclaimer2Text.currentTextColor)
        ui.disclaimer2CheckBox.isChecked = true
        // Ticking turns the text night blue, and unticking turns it coral again.
        assertEquals(app.color(R.color.wizNightBlue), ui.disclaimer2Text.currentTextColor)
        ui.disclaimer2CheckBox.isChecked = false
        assertEquals(coral, ui.disclaimer2Text.currentTextColor)
        tap(ui.registerButton)
        // Three idle seconds give a send time to start, and none must.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertNull(sheet.childFragmentManager.findFragmentByTag("LoaderModalFragment"))
        assertTrue(LocalBackend.participations().isEmpty())
    }
}
