/*
 * Declares the contract for a job screen split into View, Presenter and Model. The screen shows a
 * job and lets the user bookmark it, and it has an application form with email, phone, a message
 * and a resume upload, plus login and sending. User events reach the Presenter callbacks, the
 * Presenter pushes display state through the View setters, and the Model handles data through
 * suspend calls.
 */
package com.mellevo.android.ui.main.job

import android.net.Uri
import com.mellevo.android.model.Job
import com.mellevo.android.ui.Mvp
import com.mellevo.android.ui.common.viewmodel.FieldState

interface JobFeature {

    interface View {

        fun setJob(job: Job)
        fun setBookmarked(bookmarked: Boolean)
        fun toggleJob()
        fun openLink(url: String)
        fun showApplicationForm()
        fun clearAndHideApplicationForm()
        fun setEmailAndPhone(email: String?, phone: String?)
        fun setEmailFieldState(state: FieldState)
        fun setPhoneFieldState(state: FieldState)
        fun setMessageFieldState(state: FieldState)
        fun snackInvalidResumeFile()
        fun setUploadResumeButtonText(text: String?)
        fun setUploadResumeButtonState(isError: Boolean)
        fun retrieveResume()
        fun showMessageFieldDialog(currentMessage: String)
        fun startLogin()
        fun showLoginRequiredSnack()
        fun showSendingApplicationModal()
        fun setSendingApplicationModalState(ok: Boolean)
    }


    interface Presenter : Mvp.Presenter {

        fun onBookmarkIconClicked()
        fun onToggleJobButtonClicked()
        fun onUploadResumeButtonClicked()
        /**
         * fileName and size may be null here, but Model.uploadResume needs a non-null fileName, so
         * a null name must be handled before that call.
         */
        fun onResultFromUploadResume(uri: Uri, fileName: String?, size: Int?)
        fun onApplyButtonClicked()
        fun onEmailFieldChanged(text: String)
        fun onPhoneFieldChanged(text: String)
        fun onEmailFieldUnfocused()
        fun onPhoneFieldUnfocused()
        fun onResultFromLogin(loggedIn: Boolean)
        fun onMessageFieldClicked()
        fun onMessageChanged(text: String)
        fun onSendApplicationButtonClicked()
        fun onLoaderModalDismissed()
    }

    /**
     * Each Model function is a suspend function, so callers must run it inside a coroutine.
     */
    interface Model : Mvp.Model {

        /**
         * Both fields may be null, and View.setEmailAndPhone takes them as they are.
         */
        data class Profile(
            val email: String?,
            val phone: String?
        )

        suspend fun isLoggedIn(): Boolean
        /**
         * Profile fields may be null, but sendApplication needs a non-null email and phone, so a
         * null from here must be replaced or rejected before sending.
         */
        suspend fun getProfile(): Profile
        suspend fun setSeen(jobId: String)
        suspend fun isBookmarked(jobId: String): Boolean
        suspend fun setBookmarked(jobId: String, bookmarked: Boolean)
        suspend fun uploadResume(uri: Uri, fileName: String): String
        /**
         * Every field is required, as the job API takes them.
         */
        suspend fun sendApplication(jobId: String, email: String, phone: String, resumeFileId: String, message: String)
    }

}
