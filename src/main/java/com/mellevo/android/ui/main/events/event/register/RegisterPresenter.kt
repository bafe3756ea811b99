/*
 * Presenter for an event registration form that keeps the typed values, the chosen resume and both
 * checkbox states in mutable fields, fed by the view's change callbacks. Each text field is
 * checked when it loses focus and all are checked again on the register click, with each result
 * pushed to the view as a FieldState. On load it pre-fills the inputs from the current profile
 * when one exists. Only when the fields, resume and second disclaimer all pass does it show a
 * sending modal, upload the resume, then send the registration with the returned file id,
 * reporting the outcome through the modal state.
 */
package com.mellevo.android.ui.main.events.event.register

import android.net.Uri
import android.util.Patterns
import com.mellevo.android.extension.isCancellation
import com.mellevo.android.extension.withMinimumDuration
import com.mellevo.android.model.Event
import com.mellevo.android.ui.BasePresenter
import com.mellevo.android.ui.common.viewmodel.FieldState
import com.mellevo.kommon.log.Log
import io.ktor.http.ContentType
import io.ktor.http.fromFilePath
import java.text.DecimalFormat
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RegisterPresenter(
    private val model: RegisterFeature.Model,
    private val view: RegisterFeature.View,
    private val event: Event
) : BasePresenter(), RegisterFeature.Presenter {

    private val log = Log(TAG)

    private var hasProfile: Boolean = false
    private var firstName: String = ""
    private var lastName: String = ""
    private var email: String = ""
    private var phone: String = ""
    /**
     * disclaimer1 is only forwarded as rightsConsent, while disclaimer2 must be checked before
     * registering can proceed.
     */
    private var disclaimer1: Boolean = false
    private var disclaimer2: Boolean = false
    private var resumeUri: Uri? = null
    private var resumeFileName: String? = null
    /**
     * Null when the size is unknown; the button text then shows the name alone.
     */
    private var resumeFileSize: Int? = null

    companion object {
        private const val TAG = "RegisterPresenter"
    }

    override fun onViewDidLoad() {
        model.notifyScreenView()

        // Failures other than cancellation are only logged, so the inputs simply stay unfilled.
        launch(CoroutineExceptionHandler { _, exception ->
            if (!exception.isCancellation) {
                log.error("Failed to set field values with current profile", error = exception)
            }
        }) {
            model.getCurrentProfile()?.let { profile ->
                hasProfile = true
                view.checkAndHideDisclaimer2()
                view.setFirstNameValue(profile.firstName)
                view.setLastNameValue(profile.lastName)
                view.setEmailValue(profile.email)
                view.setPhoneValue(profile.mobile)
            }
        }
    }

    override fun onResumeButtonClicked() {
        view.retrieveResume()
    }

    override fun onResultFromUploadResume(uri: Uri, fileName: String, size: Int?) {
        // Reject files whose extension maps to no known content type
        if (ContentType.fromFilePath(fileName).isEmpty()) {
            // The previously stored resume fields are left untouched here; only the button text
            // and state are reset before the snackbar.
            view.setUploadResumeButtonText(null)
            view.setUploadResumeButtonState(true)
            view.snackInvalidResumeFile()
            return
        }

        this.resumeUri = uri
        this.resumeFileName = fileName
        this.resumeFileSize = size

        // Names longer than 16 characters keep 8 characters from each end, e.g.
        // "curriculum_vitae_final.pdf" becomes "curricul…inal.pdf"; names of 16 or fewer are shown
        // whole.
        val truncatedResumeFileName = if (fileName.length > 16) {
            val countPerSide = 8
            "${fileName.take(countPerSide)}…${fileName.takeLast(countPerSide)}"
        } else {
            fileName
        }
        val sizeText: String? = resumeFileSize?.let { bytes ->
            fun formatBytes(bytes: Int): String {
                val units = arrayOf("", "k", "M", "G", "T", "P", "E", "Z", "Y")
                var value = bytes.toDouble()
                var index = 0
                // Divides by 1000 per step, e.g. 1234567 bytes goes 1234.567 then 1.234567 with
                // index 2, printed as "1.23 Mo"; 500 bytes stays "500 o". The pattern drops
                // trailing zeros and uses the default locale's decimal separator.
                while (value >= 1000) {
                    value /= 1000
                    index++
                }
                return "${DecimalFormat("#.##").format(value)} ${units[min(index, units.lastIndex)]}o"
            }

            " - ${formatBytes(bytes)}"
        }

        // With a size this reads like "cv.pdf - 245.3 ko"; without one, orEmpty leaves just the
        // name.
        view.setUploadResumeButtonText(truncatedResumeFileName + sizeText.orEmpty())
        view.setUploadResumeButtonState(false)
    }

    override fun onFirstNameInputUnfocused() {
        checkFirstName()
    }

    override fun onFirstNameInputTextChanged(text: String) {
        firstName = text
    }

    private fun checkFirstName(): Boolean {
        // isBlank makes a whitespace-only name count as empty.
        val (state: FieldState, isValid: Boolean) = if (firstName.isBlank()) {
            FieldState.EmptyRequiredFieldState to false
        } else {
            FieldState.ValidFieldState to true
        }
        view.setFirstNameInputState(state)
        return isValid
    }

    override fun onLastNameInputUnfocused() {
        checkLastName()
    }

    override fun onLastNameInputTextChanged(text: String) {
        lastName = text
    }

    private fun checkLastName(): Boolean {
        val (state: FieldState, isValid: Boolean) = when {
            lastName.isBlank() -> FieldState.EmptyRequiredFieldState to false
            else -> FieldState.ValidFieldState to true
        }
        view.setLastNameInputState(state)
        return isValid
    }

    override fun onEmailInputUnfocused() {
        checkEmail()
    }

    override fun onEmailInputTextChanged(text: String) {
        email = text
    }

    private fun checkEmail(): Boolean {
        val (state: FieldState, isValid: Boolean) = when {
            email.isBlank() ->
                FieldState.EmptyRequiredFieldState to false

            // The whole string must match the platform email pattern, so surrounding spaces make
            // it invalid.
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() ->
                FieldState.InvalidEmailFieldState to false

            else ->
                FieldState.ValidFieldState to true
        }
        view.setEmailInputState(state)
        return isValid
    }

    override fun onPhoneInputUnfocused() {
        checkPhone()
    }

    override fun onPhoneInputTextChanged(text: String) {
        phone = text
    }

    private fun checkPhone(): Boolean {
        val (state: FieldState, isValid: Boolean) = when {
            // Unlike the name and email checks this uses isEmpty, so a spaces-only value falls
            // through to the phone pattern instead.
            phone.isEmpty() ->
                FieldState.EmptyRequiredFieldState to false

            !Patterns.PHONE.matcher(phone).matches() ->
                FieldState.InvalidPhoneFieldState to false

            else ->
                FieldState.ValidFieldState to true
        }
        view.setPhoneInputState(state)
        return isValid
    }

    override fun onDisclaimer1CheckedChanged(isChecked: Boolean) {
        disclaimer1 = isChecked
    }

    override fun onDisclaimer2CheckedChanged(isChecked: Boolean) {
        disclaimer2 = isChecked
        // The error is shown whenever the box ends up unchecked.
        view.setDisclaimer2State(error = isChecked.not())
    }

    /**
     * Kotlin's infix and does not short-circuit, so every check runs and every input displays its
     * state instead of stopping at the first failure; the resume and disclaimer errors are also
     * flagged before the combined test.
     */
    override fun onRegisterButtonClicked() {
        // Checking fields
        val areFieldsValid =
            checkFirstName()
                .and(checkLastName())
                .and(checkEmail())
                .and(checkPhone())

        // Resume
        val hasResume = resumeUri != null
        // Passes true when no resume is stored, the same value used after a rejected file.
        view.setUploadResumeButtonState(!hasResume)

        // Disclaimer
        val isDisclaimerValid = disclaimer2
        view.setDisclaimer2State(error = !disclaimer2)

        if (areFieldsValid and hasResume and isDisclaimerValid) {
            launch(CoroutineExceptionHandler { _, exception ->
                if (!exception.isCancellation) {
                    log.error("Failed to send application", error = exception)
                    // An exception from either the upload or the send ends here; cancellation
                    // leaves the modal unchanged.
                    view.setSendingRegistrationModalState(ok = false)
                }
            }) {
                view.showSendingRegistrationModal()
                delay(500) // wait 500ms after showing the modal

                withMinimumDuration(duration = 1500) {
                    // The `!!` holds because this runs only when resumeUri is set, and
                    // resumeFileName is always assigned together with it. The upload comes first
                    // because the registration needs the file id it returns.
                    val resumeFileId = model.uploadResume(resumeUri!!, resumeFileName!!)
                    // Values come from the presenter fields as typed, untrimmed, not from the
                    // profile pre-fill.
                    model.sendRegistration(
                        eventId = event.id,
                        firstName = firstName,
                        lastName = lastName,
                        email = email,
                        phone = phone,
                        resumeFileId = resumeFileId,
                        rightsConsent = disclaimer1
                    )
                }

                // Reached only when both the upload and the send returned without throwing.
                view.setSendingRegistrationModalState(ok = true)
            }
        }
    }
}
