/*
 * Declares the Model, Presenter and View contracts of an event registration form, built on the
 * shared Mvp base types. The View forwards field edits, focus loss, checkbox changes and clicks to
 * the Presenter, and the Presenter drives the View back through value and FieldState setters. All
 * Model calls are suspend functions, so they must run from a coroutine. uploadResume returns a
 * String, and sendRegistration takes a String resumeFileId.
 */
package com.mellevo.android.ui.main.events.event.register

import android.net.Uri

import com.mellevo.android.model.Profile
import com.mellevo.android.ui.Mvp
import com.mellevo.android.ui.common.viewmodel.FieldState

interface RegisterFeature {

    interface Model : Mvp.Model {

        /**
         * The result is nullable, so callers must handle the case where no profile is returned.
         */
        suspend fun getCurrentProfile(): Profile?
        suspend fun uploadResume(uri: Uri, fileName: String): String
        suspend fun sendRegistration(
            eventId: String,
            firstName: String,
            lastName: String,
            email: String,
            phone: String,
            resumeFileId: String,
            rightsConsent: Boolean
        )

    }

    interface Presenter : Mvp.Presenter {

        fun onFirstNameInputTextChanged(text: String)
        fun onFirstNameInputUnfocused()
        fun onLastNameInputTextChanged(text: String)
        fun onLastNameInputUnfocused()
        fun onEmailInputTextChanged(text: String)
        fun onEmailInputUnfocused()
        fun onPhoneInputTextChanged(text: String)
        fun onPhoneInputUnfocused()

        fun onResumeButtonClicked()
        /**
         * size is nullable, so an implementation must cope with a file whose size is not known.
         */
        fun onResultFromUploadResume(uri: Uri, fileName: String, size: Int?)

        fun onDisclaimer1CheckedChanged(checked: Boolean)
        fun onDisclaimer2CheckedChanged(checked: Boolean)

        fun onRegisterButtonClicked()

    }

    interface View {

        fun setFirstNameValue(text: String?)
        fun setLastNameValue(text: String?)
        fun setEmailValue(text: String?)
        fun setPhoneValue(text: String?)

        fun setFirstNameInputState(state: FieldState)
        fun setLastNameInputState(state: FieldState)
        fun setEmailInputState(state: FieldState)
        fun setPhoneInputState(state: FieldState)

        fun setUploadResumeButtonText(text: String?)
        fun setUploadResumeButtonState(isError: Boolean)
        fun retrieveResume()

        /**
         * error selects the error or normal look of the second disclaimer, matching
         * setUploadResumeButtonState's flag.
         */
        fun setDisclaimer2State(error: Boolean)
        fun checkAndHideDisclaimer2()

        fun showSendingRegistrationModal()
        fun setSendingRegistrationModalState(ok: Boolean)

        fun snackInvalidResumeFile()

    }

}
