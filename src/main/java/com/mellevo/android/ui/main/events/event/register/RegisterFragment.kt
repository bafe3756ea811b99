/*
 * Bottom-sheet form for registering to an event, built as a view and presenter pair. The fragment
 * owns the RegisterView and forwards every text change, focus loss, check and click to the
 * RegisterPresenter. The presenter answers through the View methods below to fill fields, show
 * field errors, pick a résumé and drive the sending modal. The presenter only exists from
 * onViewCreated on, after onCreateView has stored the view holder. A résumé comes back from the
 * system picker in onActivityResult, and the sending state is shown by a child LoaderModalFragment
 * whose dismissal reports back through onLoaderModalResult.
 */
package com.mellevo.android.ui.main.events.event.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.doOnNextLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.mellevo.android.R
import com.mellevo.android.extension.getFileNameAndSize
import com.mellevo.android.extension.onTextChanged
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.model.Event
import com.mellevo.android.ui.BaseBottomSheetDialogFragment
import com.mellevo.android.ui.common.view.loader.LoaderModalCallback
import com.mellevo.android.ui.common.view.loader.LoaderModalFragment
import com.mellevo.android.ui.common.viewmodel.FieldState

import splitties.resources.color

/* Requires:
 * - Arguments containing:
 *     - "event" (an Event)
 *     - "height" (an Int, the height the sheet opens at)
 */
class RegisterFragment : BaseBottomSheetDialogFragment(), RegisterFeature.View, LoaderModalCallback {
    companion object {
        /**
         * Request code that onActivityResult matches, to tell the résumé picker's answer from any
         * other result.
         */
        private const val REQUEST_RESUME_FILE_CHOOSER = 1
        /**
         * Tag under which the sending modal is added, so that setSendingRegistrationModalState can
         * find it again.
         */
        private const val LOADER_MODAL_TAG = "LoaderModalFragment"
    }

    /**
     * Set in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: RegisterFeature.Presenter
    /**
     * Because this property is named view, it shadows Fragment's view inside this class;
     * snackInvalidResumeFile calls getView() explicitly to reach the root.
     */
    private lateinit var view: RegisterView

    /**
     * Builds the view holder and keeps it before returning its root for the fragment to attach.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RegisterView(requireContext()).also { view = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both arguments are required: a missing event throws, and a missing height reads as 0.
        val event = requireArguments().getParcelable<Event>("event")!!
        val height = requireArguments().getInt("height")
        presenter = RegisterPresenter(RegisterModel(), this, event)

        with(this.view) {
            // The form takes the full width and exactly the height passed in the arguments.
            root.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
            // The sheet's behaviour is reached only after layout, and its peek height is set to
            // the root's height so the sheet opens showing the whole form; outside a
            // BottomSheetDialog this step is skipped.
            root.doOnNextLayout {
                (dialog as? BottomSheetDialog)?.behavior?.peekHeight = height
            }
            location.text = event.location
            disclaimer1Text.setText(R.string.main_event_register_disclaimer1)

            // Each field reports text changes and focus changes to the presenter; the focus
            // listeners are assigned directly, replacing any earlier one.
            firstNameFieldInput.onTextChanged(FirstNameChangedFunction(presenter))
            firstNameFieldInput.onFocusChangeListener = FirstNameUnfocusedListener(presenter)
            lastNameFieldInput.onTextChanged(LastNameChangedFunction(presenter))
            lastNameFieldInput.onFocusChangeListener = LastNameUnfocusedListener(presenter)
            emailFieldInput.onTextChanged(EmailChangedFunction(presenter))
            emailFieldInput.onFocusChangeListener = EmailUnfocusedListener(presenter)
            phoneFieldInput.onTextChanged(PhoneChangedFunction(presenter))
            phoneFieldInput.onFocusChangeListener = PhoneUnfocusedListener(presenter)
            disclaimer1CheckBox.setOnCheckedChangeListener(Disclaimer1CheckedChangeListener(presenter))
            disclaimer2CheckBox.setOnCheckedChangeListener(Disclaimer2CheckedChangeListener(presenter))
            // Both buttons drop clicks that come within 500 ms of an accepted one, so a quick
            // double tap opens one picker or sends one registration.
            uploadResumeButton.safeOnClick(ResumeButtonClickFunction(presenter))
            registerButton.safeOnClick(RegisterButtonClickFunction(presenter))
        }
        // Called last, once every listener is wired, so whatever the presenter pushes back lands
        // on a complete form.
        presenter.onViewDidLoad()
    }

    /**
     * setText writes into the field's EditText, so the text watchers set above also report these
     * values back to the presenter.
     */
    override fun setFirstNameValue(text: String?) = view.firstNameFieldInput.setText(text)

    override fun setLastNameValue(text: String?) = view.lastNameFieldInput.setText(text)

    override fun setEmailValue(text: String?) = view.emailFieldInput.setText(text)

    override fun setPhoneValue(text: String?) = view.phoneFieldInput.setText(text)

    override fun setFirstNameInputState(state: FieldState) = view.firstNameField.setState(state)

    override fun setLastNameInputState(state: FieldState) = view.lastNameField.setState(state)

    override fun setEmailInputState(state: FieldState) = view.emailField.setState(state)

    override fun setPhoneInputState(state: FieldState) = view.phoneField.setState(state)

    // Only an error state shows a message; the others clear it.
    private fun TextInputLayout.setState(state: FieldState) {
        error = (state as? FieldState.ErrorFieldState)?.errorMsg(context)
    }

    override fun setUploadResumeButtonText(text: String?) {
        // A null text restores the default button label.
        view.uploadResumeButton.text = text ?: getString(R.string.main_event_register_resume_button)
    }

    override fun setUploadResumeButtonState(isError: Boolean) = view.setUploadResumeButtonState(isError)

    override fun retrieveResume() {
        // With CATEGORY_OPENABLE the picker offers only documents that can be opened as a stream,
        // of any MIME type.
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }
        // Started from the fragment, so the answer returns to this fragment's onActivityResult
        // with the request code above.
        startActivityForResult(intent, REQUEST_RESUME_FILE_CHOOSER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_RESUME_FILE_CHOOSER && resultCode == Activity.RESULT_OK) {
            // A successful pick must carry a URI; without one this throws a NullPointerException.
            val uri = data?.data!!
            // The name and size come from the content provider through getFileNameAndSize, and are
            // handed to the presenter together with the URI.
            val (name, size) = getFileNameAndSize(uri)
            presenter.onResultFromUploadResume(uri, name, size)
        }
    }

    override fun setDisclaimer2State(error: Boolean) {
        // Colours the second disclaimer's text to signal an error, and restores the normal colour
        // otherwise.
        view.disclaimer2Text.setTextColor(requireContext().color(if (error) R.color.wizCoral else R.color.wizNightBlue))
    }

    // A signed-in user has already accepted the terms, so the required box is checked and hidden.
    override fun checkAndHideDisclaimer2() {
        // If the box was unchecked, checking it fires its checked-change listener, so the
        // presenter records the acceptance as if the user had ticked it.
        view.disclaimer2CheckBox.isChecked = true
        view.disclaimer2Container.visibility = View.GONE
    }

    override fun showSendingRegistrationModal() {
        // The modal first shows the loading title, then the sent or error texts once
        // setSendingRegistrationModalState ends it.
        val fragment = LoaderModalFragment.create(
            loadingTitleRes = R.string.main_event_register_modal_loading_title,
            loadingTextRes = null,
            loadedTitleRes = R.string.main_event_register_modal_sent_title,
            loadedTextRes = R.string.main_event_register_modal_sent_message,
            loadedButtonRes = null,
            errorTitleRes = R.string.main_event_register_modal_error_title,
            errorTextRes = R.string.main_event_register_modal_error_message
        )
        // The modal is added as a child with no container, so it belongs to this sheet. commitNow
        // makes it findable by tag at once, and the state-loss variant lets the commit run even
        // after the state was saved.
        childFragmentManager
            .beginTransaction()
            .add(fragment, LOADER_MODAL_TAG)
            .commitNowAllowingStateLoss()
    }

    /**
     * When no fragment with the modal's tag exists, nothing happens.
     */
    override fun setSendingRegistrationModalState(ok: Boolean) {
        (childFragmentManager.findFragmentByTag(LOADER_MODAL_TAG) as? LoaderModalFragment)?.transitionToEndState(ok)
    }

    // Once the registration went through, the sheet closes with the modal; after an error the form stays.
    override fun onLoaderModalResult(result: LoaderModalCallback.Result) {
        if (result == LoaderModalCallback.Result.DISMISS_OK) dismissAllowingStateLoss()
    }

    override fun snackInvalidResumeFile() {
        // getView() is the fragment's root here, not the holder property; without a root no
        // snackbar is shown.
        getView()?.let { rootView ->
            Snackbar
                .make(rootView, R.string.main_job_application_error_invalid_resume, Snackbar.LENGTH_LONG)
                .also { it.view.elevation = Float.MAX_VALUE }
                .show()
        }
    }
}
