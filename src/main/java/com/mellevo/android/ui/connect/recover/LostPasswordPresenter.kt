/*
 * Validates the email and runs the reset request for the lost-password dialog. The email starts as
 * the login passed in and is replaced on each text change. checkEmail sets the field state on the
 * view and returns whether to go on. A reset shows the loader, calls the model, then moves the
 * loader to success or failure.
 */
package com.mellevo.android.ui.connect.recover

import android.util.Patterns
import com.mellevo.android.ui.BasePresenter
import com.mellevo.android.ui.common.viewmodel.FieldState
import com.mellevo.kommon.log.Log
import kotlinx.coroutines.launch

class LostPasswordPresenter(
    private val model: LostPasswordFeature.Model,
    private val view: LostPasswordFeature.View,
    login: String
) : BasePresenter(), LostPasswordFeature.Presenter {
    private val log = Log(this)

    private var email = login

    override fun onViewDidLoad() {
        model.notifyScreenView()
        view.setEmail(email)
        // An empty starting login is not checked, so no error appears before the user types.
        if (email.isNotEmpty()) {
            checkEmail()
        }
    }

    override fun onLoaderDismissed(success: Boolean) {
        if (success) {
            view.closeDialog()
        }
    }

    override fun onEmailChanged(text: String) {
        email = text
    }

    override fun onResetButtonClicked() {
        if (!checkEmail()) return

        launch {
            view.showLoader()
            try {
                model.resetPassword(email)
                view.setLoaderState(true)
            } catch (error: Throwable) {
                log.e("Failed to reset password", error)
                view.setLoaderState(false)
            }
        }
    }

    private fun checkEmail(): Boolean {
        val result = when {
            email.isBlank() -> FieldState.EmptyRequiredFieldState to false
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> FieldState.InvalidEmailFieldState to false
            else -> FieldState.ValidFieldState to true
        }
        view.setEmailFieldState(result.first)
        return result.second
    }
}
