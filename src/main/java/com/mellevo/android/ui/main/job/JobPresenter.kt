/*
 * Presenter for a job detail screen that handles bookmarking, the apply flow, validation of email,
 * phone and message, résumé selection and sending the application. The apply button opens an
 * external link, asks for login, or fills and shows the form, and a login result leads back into
 * that same form path. Text handlers only store field values, email and phone are checked when
 * they lose focus and the message is checked on every change. Sending checks every field and the
 * résumé, then uploads and submits in a coroutine. The success flag set there is consumed when the
 * loader modal is dismissed.
 */
package com.mellevo.android.ui.main.job

import android.net.Uri
import android.util.Patterns
import com.mellevo.android.extension.isCancellation
import com.mellevo.android.extension.withMinimumDuration
import com.mellevo.android.model.Job
import com.mellevo.android.ui.BasePresenter
import com.mellevo.android.ui.common.viewmodel.FieldState
import com.mellevo.kommon.log.Log
import io.ktor.http.ContentType
import io.ktor.http.fromFilePath
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class JobPresenter(
        private val model: JobFeature.Model,
        private val view: JobFeature.View,
        private val job: Job
) : BasePresenter(), JobFeature.Presenter {

    private val log = Log(this)

    /**
     * Minimum length of the trimmed message; the limit is also handed to the view inside
     * ValueTooShortFieldState.
     */
    private val minMessageLength = 50

    /**
     * Set only after both the upload and the send return, and reset in onLoaderModalDismissed.
     */
    private var applicationSucceeded = false
    private var isShowingApplicationForm = false

    /**
     * Filled only in onResultFromUploadResume, and only for a file name with a known content type;
     * sending uses resumeUri as its proof that a résumé exists.
     */
    private var resumeFileName: String? = null
    private var resumeFileSize: Int? = null
    private var resumeUri: Uri? = null

    /**
     * Kept as raw view text; only the message is trimmed, in onMessageChanged.
     */
    private var email = ""
    private var phone = ""
    private var message = ""

    /**
     * A missing profile value is stored as an empty string, so the checks below report it as an
     * empty required field, while the view receives the nullable value.
     */
    private suspend fun autofillEmailAndPhone() {
        val profile = model.getProfile()
        email = profile.email ?: ""
        phone = profile.phone ?: ""

        view.setEmailAndPhone(
            email = profile.email,
            phone = profile.phone
        )

        checkEmailField()
        checkPhoneField()
    }

    private fun checkEmailField(): Boolean {
        // Emptiness is tested first, so a blank field gets EmptyRequiredFieldState rather than
        // InvalidEmailFieldState.
        val (state, isValid) = when {
            email.isEmpty() -> FieldState.EmptyRequiredFieldState to false
            Patterns.EMAIL_ADDRESS.matcher(email).matches() -> FieldState.ValidFieldState to true
            else -> FieldState.InvalidEmailFieldState to false
        }

        view.setEmailFieldState(state)
        return isValid
    }

    private fun checkMessageField(): Boolean {
        val (state, isValid) = when {
            // For example, a trimmed message of 49 characters gives ValueTooShortFieldState(50)
            // and false.
            message.length < minMessageLength -> FieldState.ValueTooShortFieldState(minMessageLength) to false
            else -> FieldState.ValidFieldState to true
        }

        view.setMessageFieldState(state)
        return isValid
    }

    private fun checkPhoneField(): Boolean {
        val (state, isValid) = when {
            phone.isEmpty() -> FieldState.EmptyRequiredFieldState to false
            Patterns.PHONE.matcher(phone).matches() -> FieldState.ValidFieldState to true
            else -> FieldState.InvalidPhoneFieldState to false
        }

        view.setPhoneFieldState(state)
        return isValid
    }

    override fun onApplyButtonClicked() {
        // Non-cancellation failures are logged, and the form is then not shown.
        launch(CoroutineExceptionHandler { _, exception ->
            if (!exception.isCancellation) log.e("Failed to apply to job", exception)
        }) {
            // An external URL takes priority, so login is never requested for such jobs.
            val externalUrl = job.externalUrl
            if (externalUrl != null) {
                view.openLink(externalUrl)
                return@launch
            }

            if (!model.isLoggedIn()) {
                view.startLogin()
                return@launch
            }

            autofillEmailAndPhone()
            view.showApplicationForm()
            isShowingApplicationForm = true

            model.notifyScreenView("Apply")
        }
    }

    override fun onBookmarkIconClicked() {
        launch(CoroutineExceptionHandler { _, exception ->
            if (!exception.isCancellation) log.e("Failed to bookmark job", exception)
        }) {
            // The toggle is applied to the view and the job before it is saved; if saving throws,
            // both go back to the value read here.
            val wasBookmarked = model.isBookmarked(job.id)
            val shouldBeBookmarked = !wasBookmarked
            view.setBookmarked(shouldBeBookmarked)
            job.bookmarked = shouldBeBookmarked

            try {
                model.setBookmarked(job.id, shouldBeBookmarked)
            } catch (cause: Throwable) {
                log.error("Failed to set bookmarked to $shouldBeBookmarked for job with id ${job.id}", cause)
                view.setBookmarked(wasBookmarked)
                job.bookmarked = wasBookmarked
            }
        }
    }

    override fun onEmailFieldChanged(text: String) {
        email = text
    }

    /**
     * Email is validated only when focus leaves the field, not on each keystroke.
     */
    override fun onEmailFieldUnfocused() {
        checkEmailField()
    }

    override fun onLoaderModalDismissed() {
        if (applicationSucceeded) {
            view.clearAndHideApplicationForm()
            // The next application starts from an empty message and résumé.
            applicationSucceeded = false
            message = ""
            resumeUri = null
            resumeFileName = null
        }
    }

    override fun onMessageChanged(text: String) {
        // Trimming means leading and trailing spaces do not count toward the minimum length.
        message = text.trim()
        checkMessageField()
    }

    override fun onMessageFieldClicked() {
        view.showMessageFieldDialog(message)
    }

    override fun onPhoneFieldChanged(text: String) {
        phone = text
    }

    override fun onPhoneFieldUnfocused() {
        checkPhoneField()
    }

    override fun onResultFromLogin(loggedIn: Boolean) {
        launch(CoroutineExceptionHandler { _, exception ->
            if (!exception.isCancellation) log.e("Failed to handle result from login", exception)
        }) {
            // Login state is read from the model again rather than from the loggedIn argument.
            if (!model.isLoggedIn()) {
                view.showLoginRequiredSnack()
            } else {
                autofillEmailAndPhone()
                view.showApplicationForm()
                isShowingApplicationForm = true
            }
        }
    }

    override fun onResultFromUploadResume(uri: Uri, fileName: String?, size: Int?) {
        // Only accept valid resume content types.
        if (fileName == null || ContentType.fromFilePath(fileName).isEmpty()) {
            view.setUploadResumeButtonText(null)
            view.setUploadResumeButtonState(true)
            view.snackInvalidResumeFile()
            return
        }

        resumeUri = uri
        resumeFileName = fileName
        resumeFileSize = size

        // A name longer than 16 characters keeps its first and last 8, e.g.
        // "my_resume_final_2.pdf" becomes "my_resum…al_2.pdf".
        val fileNameReduced = when {
            fileName.length > 16 -> fileName.take(8) + "…" + fileName.takeLast(8)
            else -> fileName
        }

        view.setUploadResumeButtonText(
            buildString {
                append(fileNameReduced)
                append(resumeFileSize?.let {
                    val units = arrayOf("", "k", "M", "G", "T", "P", "E", "Z", "Y")
                    var sizeValue = it.toDouble()
                    var i = 0

                    // Each division by 1000 moves up one unit: 2345678 goes to 2345.678 (k) and
                    // then 2.345678 (M), which is shown as " - 2.35 Mo". Sizes under 1000 stay in
                    // plain "o", and min() keeps the index inside the units array.
                    while (sizeValue >= 1000) {
                        sizeValue /= 1000
                        i += 1
                    }
                    " - ${DecimalFormat("#.##").format(sizeValue)} ${units[Math.min(i, units.lastIndex)]}o"
                } ?: "")
            }
        )
        // False marks the résumé as accepted; the rejection path passes true, and so does sending
        // when no résumé is set.
        view.setUploadResumeButtonState(false)
    }

    override fun onSendApplicationButtonClicked() {
        // Validate content
        val isEmailValid = checkEmailField()
        // Each check runs before the combined test, so every field shows its own state at once.
        val isPhoneValid = checkPhoneField()
        val isResumeValid = resumeUri != null

        // Update UI state with validation result
        view.setUploadResumeButtonState(!isResumeValid)

        // Don't do anything if content validation failed
        if (!(isEmailValid and isPhoneValid and isResumeValid and checkMessageField())) return

        // No handler is given because failures inside the try are caught below.
        launch {
            // Show loader
            view.showSendingApplicationModal()
            delay(500)
            try {
                // Send application (with an artificial delay to ensure a minimum amount of time is
                // shown to the loader)
                withMinimumDuration(1_500L) {
                    // The non-null assertions depend on the résumé check above; resumeFileName is
                    // set together with resumeUri.
                    val resumeId = model.uploadResume(resumeUri!!, resumeFileName!!)
                    model.sendApplication(job.id, email, phone, resumeId,  message)
                    // onLoaderModalDismissed uses it to clear the form only after a successful
                    // send, so a failed send keeps the input for a retry.
                    applicationSucceeded = true
                }

                // A failure in either the upload or the send skips this line and shows the false
                // state instead.
                view.setSendingApplicationModalState(true)
            } catch (cause: Throwable) {
                log.e("Failed to send application", cause)
                view.setSendingApplicationModalState(false)
            }
        }
    }

    override fun onToggleJobButtonClicked() {
        view.toggleJob()
    }

    override fun onUploadResumeButtonClicked() {
        view.retrieveResume()
    }

    override fun onViewDidLoad() {
        model.notifyScreenView()

        view.setJob(job)
        // All fields start in their initial state, so no errors are shown before the user
        // interacts.
        view.setEmailFieldState(FieldState.InitialFieldState)
        view.setPhoneFieldState(FieldState.InitialFieldState)
        view.setMessageFieldState(FieldState.InitialFieldState)

        launch(CoroutineExceptionHandler { _, exception ->
            if (!exception.isCancellation) log.e("Failed to set job seen", exception)
        }) {
            // Marking the job as seen runs in the background, and a failure is only logged.
            model.setSeen(job.id)
        }
    }
}
