/*
 * Contract for the lost-password dialog: the view forwards input to the presenter, which validates
 * it, calls the model and then drives the view's field error and loader.
 */
package com.mellevo.android.ui.connect.recover

import com.mellevo.android.ui.Mvp
import com.mellevo.android.ui.common.viewmodel.FieldState

interface LostPasswordFeature {
    interface Presenter : Mvp.Presenter {
        fun onResetButtonClicked()
        fun onEmailChanged(text: String)
        fun onLoaderDismissed(success: Boolean)
    }

    interface Model : Mvp.Model {
        suspend fun resetPassword(email: String)
    }

    interface View {
        fun setEmail(email: String)
        fun closeDialog()
        fun setEmailFieldState(state: FieldState)
        fun setLoaderState(ok: Boolean)
        fun showLoader()
    }
}
