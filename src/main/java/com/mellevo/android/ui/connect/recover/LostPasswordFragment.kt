/*
 * Shows the lost-password dialog and serves as its view. It builds the layout, creates the
 * presenter from the login argument and wires text and click events to it. The presenter calls
 * back here to fill the email, set field errors and run the loader. The loader is a child fragment
 * found by a shared tag, so showLoader must run before setLoaderState, and the loader's result
 * decides whether the dialog closes.
 */
package com.mellevo.android.ui.connect.recover

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mellevo.android.R
import com.mellevo.android.extension.onTextChanged
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.ui.BaseDialogFragment
import com.mellevo.android.ui.common.view.loader.LoaderModalCallback
import com.mellevo.android.ui.common.view.loader.LoaderModalFragment
import com.mellevo.android.ui.common.viewmodel.FieldState

class LostPasswordFragment : BaseDialogFragment(), LostPasswordFeature.View, LoaderModalCallback {
    companion object

    private lateinit var view: LostPasswordView
    override lateinit var presenter: LostPasswordFeature.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        LostPasswordView(requireContext()).also { view = it }.root

    /**
     * The presenter exists only from here on, so a presenter callback before onViewCreated would
     * hit an uninitialised lateinit.
     */
    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        val model = LostPasswordModel()
        presenter = LostPasswordPresenter(
            model = model,
            view = this,
            login = requireArguments().getString("login")!!
        )

        this.view.emailFieldInput.onTextChanged(presenter::onEmailChanged)
        this.view.resetButton.safeOnClick(presenter::onResetButtonClicked)

        // Runs after the listeners are attached, so the view is fully wired when the starting
        // email is filled in and checked.
        presenter.onViewDidLoad()
    }

    override fun onStart() {
        super.onStart()

        // The window gets full width, content height and a transparent background; window!! throws
        // if the dialog has no window.
        requireDialog().window!!.also { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun setEmail(email: String) {
        view.emailFieldInput.setText(email)
    }

    override fun closeDialog() {
        dismissAllowingStateLoss()
    }

    override fun setEmailFieldState(state: FieldState) {
        // Only error states show a message; any other state clears the error by setting null.
        view.emailField.error = if (state is FieldState.ErrorFieldState) state.errorMsg(requireContext()) else null
    }

    override fun onLoaderModalResult(result: LoaderModalCallback.Result) {
        // A dismissal after success, or the loaded button shown on success, closes the dialog.
        presenter.onLoaderDismissed(result == LoaderModalCallback.Result.DISMISS_OK || result == LoaderModalCallback.Result.BUTTON_CLICKED)
    }

    override fun setLoaderState(ok: Boolean) {
        // Looks up the loader by the tag that showLoader used; if none is attached, the call does
        // nothing.
        val fragment =
            childFragmentManager.findFragmentByTag("LoaderModalFragment") as LoaderModalFragment?
        fragment?.transitionToEndState(ok)
    }

    override fun showLoader() {
        val loader = LoaderModalFragment.create(
            R.string.lost_password_loader_loading_title,
            null,
            R.string.lost_password_loader_loaded_title,
            R.string.lost_password_loader_loaded_description,
            R.string.lost_password_loader_loaded_button,
            R.string.lost_password_loader_error_title,
            R.string.lost_password_loader_error_description
        )
        // commitNow attaches the loader at once, so a setLoaderState call that follows soon after
        // still finds it by tag.
        childFragmentManager.beginTransaction()
            .add(0, loader, "LoaderModalFragment")
            .commitNowAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
