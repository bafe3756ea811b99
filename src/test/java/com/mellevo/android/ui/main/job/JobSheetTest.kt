/*
 * Robolectric tests of the job detail sheet opened from the bookmarks screen. They cover what the
 * sheet shows, the sight it records, its bookmark toggle, the external apply link, the in-app
 * application form and the log-in detour for signed-out users. Each test bookmarks a seed job,
 * opens the first card through BookmarksScreen.open and acts on the sheet's views. It then polls
 * with waitUntil until the asynchronous result appears in the views or in LocalBackend, the stub
 * server that keeps bookmarks, applications, uploaded files and accounts. Tests that need a
 * session call signIn before opening the sheet.
 */
package com.mellevo.android.ui.main.job

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.SEED_EMAIL
import com.mellevo.android.model.JobSightsServiceImpl
import com.mellevo.android.ui.common.view.loader.LoaderModalFragment
import com.mellevo.android.ui.common.view.loader.LoaderModalView
import com.mellevo.android.ui.connect.ConnectActivity
import com.mellevo.android.ui.main.bookmarks.BookmarksScreen
import com.mellevo.android.ui.main.bookmarks.bookmark
import com.mellevo.android.ui.main.bookmarks.sheet
import com.mellevo.android.ui.main.bookmarks.shownRes
import com.mellevo.android.ui.texts
import com.mellevo.android.ui.ui
import com.mellevo.stubs.server.LocalBackend
import java.io.ByteArrayInputStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class JobSheetTest : AppTest() {

    /**
     * Collects every text that texts() gathers from the view tree and checks that each expected
     * string is among them, in any order. On failure the message prints the whole collected list,
     * so a missing or misspelt text can be spotted.
     */
    private fun assertShows(view: View, vararg texts: String) = view.texts().let { assertTrue("$it", it.containsAll(texts.toList())) }

    @Test fun theSheetShowsTheJobAndRecordsASight() {
        signIn()
        bookmark("job-02")
        val sheet = BookmarksScreen(this).open(0)
        assertShows(sheet.requireView(), "Chargé de marketing digital", "Lumen Conseil", "CDD", "Lyon (69), France", "6 mois",
            "Marketing", "Seo", "Analytics", "Vous pilotez nos campagnes.")
        // The sight is written after the sheet opens and is not awaited, so the test polls the
        // sights service. Comparing with a one-element list also fails if the same job is recorded
        // twice.
        waitUntil { runBlocking { JobSightsServiceImpl().getJobSights() }.map { it.jobId } == listOf("job-02") }
    }

    @Test fun theSheetsBookmarkTogglesAndTheCardFollowsWhenItCloses() {
        signIn()
        bookmark("job-02")
        val screen = BookmarksScreen(this)
        val sheet = screen.open(0)
        // The sheet's icon removes the bookmark on the backend and flips the sheet's own icon,
        // while the card behind it keeps showing the bookmark as on.
        sheet.sheet.bookmarkIconView.performClick()
        waitUntil { LocalBackend.bookmarks("u-camille").isEmpty() }
        assertEquals(R.drawable.job_icon_bookmark_off, sheet.sheet.bookmarkIconView.shownRes)
        assertEquals(R.drawable.job_icon_bookmark_on, screen.card(0).bookmarkIconView.shownRes)

        // The card below only picks up the change once the sheet is dismissed, which the polling
        // after this line waits for.
        sheet.dismiss()
        waitUntil { screen.card(0).bookmarkIconView.shownRes == R.drawable.job_icon_bookmark_off }
    }

    @Test fun applyOpensTheJobsExternalLink() {
        // No signIn here: job-03 carries an external link, so its apply button reads "Voir
        // l'offre" and opens a browser intent instead of the form.
        bookmark("job-03")
        val screen = BookmarksScreen(this)
        val sheet = screen.open(0).sheet
        assertEquals("Voir l'offre", sheet.applyButton.text.toString())
        sheet.applyButton.performClick()
        // The start may come after an asynchronous step, so peek, which does not consume, is
        // polled first. nextStartedActivity then takes the intent off the queue.
        waitUntil { shadowOf(screen.main).peekNextStartedActivity() != null }
        val intent = shadowOf(screen.main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://careers.chateau-logiciel.example/stage-web", intent.dataString)
    }

    @Test fun anApplicationSendsTheResumeAndTheMessageThenShowsTheSentState() {
        signIn()
        bookmark("job-01")
        val screen = BookmarksScreen(this)
        val fragment = screen.open(0)
        val sheet = fragment.sheet
        sheet.applyButton.performClick()
        // The form is pre-filled from the signed-in profile. The e-mail arrives asynchronously and
        // is polled, and the phone is then already present.
        waitUntil { sheet.emailFieldInput.text.toString() == SEED_EMAIL }
        assertEquals("+33612345678", sheet.phoneFieldInput.text.toString())

        // The e-mail is checked before anything is sent.
        sheet.emailFieldInput.setText("camille@")
        // Sending with a truncated address only sets the field's error. The single() check further
        // down proves that this click reached no backend.
        sheet.sendApplicationButton.performClick()
        assertEquals("Adresse e-mail invalide", sheet.emailField.error.toString())
        sheet.emailFieldInput.setText(SEED_EMAIL)

        // The résumé comes from the document picker.
        sheet.uploadResumeButton.performClick()
        // Consuming the picker intent keeps it, so the very same intent can be handed to
        // receiveResult, which routes the result back to the requester.
        val picker = shadowOf(screen.main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        val resume = Uri.parse("content://com.mellevo.test.documents/cv_camille_martin.pdf")
        // Registering the stream makes the content resolver return these bytes for the Uri. The
        // same bytes are compared with the uploaded file further down.
        shadowOf(app.contentResolver).registerInputStream(resume, ByteArrayInputStream("%PDF-1.4 CV".toByteArray()))
        shadowOf(screen.main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(resume))
        // The label keeps the file name's first eight and last eight characters around an
        // ellipsis, so the extension stays visible.
        assertEquals("cv_camil…rtin.pdf", sheet.uploadResumeButton.text.toString())

        // The cover message comes back from the editor with Back.
        val message = "Bonjour, je développe des applications Android en Kotlin depuis deux ans."
        sheet.messageFieldClickOverlay.performClick()
        // The message editor is a child dialog of the sheet's fragment, found by its tag, and
        // throws a ClassCastException if it is absent.
        val editor = fragment.childFragmentManager.findFragmentByTag("MessageDialogFragment") as MessageDialogFragment
        // Key events are only dispatched to an attached view, so the test waits for the dialog to
        // be on screen.
        waitUntil { editor.view.root.isAttachedToWindow }
        editor.view.textFieldInput.setText(message)
        // Back is sent as a down then up pair through the pre-IME path. Closing the editor this
        // way copies its text into the sheet's message field.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { editor.view.root.dispatchKeyEventPreIme(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        assertEquals(message, sheet.messageFieldInput.text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the button's 500 ms guard against double taps
        sheet.sendApplicationButton.performClick()
        waitUntil { LocalBackend.applications().isNotEmpty() }
        // single() also fails if there are zero or two applications, which confirms that the
        // earlier invalid click sent nothing.
        val application = LocalBackend.applications().single()
        assertEquals(listOf("job-01", "u-camille", SEED_EMAIL, "+33612345678", message),
            listOf(application.jobId, application.profileId, application.email, application.mobile, application.message))
        // The application points at its résumé by fileId. The stored bytes must equal the stream
        // registered for the picked Uri.
        assertEquals("%PDF-1.4 CV", String(LocalBackend.files().single { it.id == application.fileId }.bytes!!))

        val modal = fragment.childFragmentManager.findFragmentByTag("LoaderModalFragment") as LoaderModalFragment
        // ui<LoaderModalView>() reaches the modal's view wrapper, whose loaded title and text
        // appear only after the request succeeds.
        val sent = modal.ui<LoaderModalView>()
        waitUntil { sent.loadedTitleView.text.toString() == "Candidature envoyée !" }
        assertEquals("Le recruteur vous recontactera directement.", sent.loadedTextView.text.toString())
        // The Lottie segments that make the modal closable do not play reliably under Robolectric: close it.
        modal.dismiss()
        // After the modal closes, the sheet returns to its first state: the apply button is back,
        // the form fields are hidden and the message is cleared.
        waitUntil { sheet.applyButton.visibility == View.VISIBLE }
        assertFalse(sheet.emailField.isShown)
        assertEquals("", sheet.messageFieldInput.text.toString())
    }

    @Test fun signedOutApplyOffersLogInFirst() {
        bookmark("job-01")
        val screen = BookmarksScreen(this)
        val sheet = screen.open(0).sheet
        sheet.applyButton.performClick()
        waitUntil { shadowOf(screen.main).peekNextStartedActivityForResult() != null }
        val login = shadowOf(screen.main).nextStartedActivityForResult.intent
        // Signed out, apply starts the connect screen for a result instead of the form.
        assertEquals(ConnectActivity::class.java.name, login.component!!.className)
        // The default of true makes a missing extra fail, so this proves that log-in mode is
        // requested explicitly.
        assertFalse(login.getBooleanExtra("isSignupMode", true))

        // The session must exist before RESULT_OK is delivered, because the sheet then goes
        // straight on to the pre-filled form.
        signIn()
        shadowOf(screen.main).receiveResult(login, Activity.RESULT_OK, null)
        waitUntil { sheet.emailFieldInput.text.toString() == SEED_EMAIL }
        assertTrue(sheet.sendApplicationButton.isShown)
    }
}
