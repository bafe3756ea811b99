/*
 * Models the validation state of one form field as a closed hierarchy. Only the error states carry
 * a string resource, which resolves to a message the user can read.
 */
package com.mellevo.android.ui.common.viewmodel

import android.content.Context
import androidx.annotation.StringRes
import com.mellevo.android.R

sealed class FieldState() {
    object InitialFieldState : FieldState()
    class EmptyFieldState : FieldState()
    object ValidFieldState : FieldState()
    open class ErrorFieldState(@StringRes val errorMsgId: Int) : FieldState() {
        open fun errorMsg(ctx: Context): String = ctx.resources.getString(errorMsgId)
    }

    object EmptyRequiredFieldState : ErrorFieldState(R.string.global_form_error_required)
    object InvalidEmailFieldState : ErrorFieldState(R.string.global_form_error_email)
    object InvalidPhoneFieldState : ErrorFieldState(R.string.global_form_error_phone)
    class ValueTooShortFieldState(val min: Int) : ErrorFieldState(R.string.global_form_error_too_short) {
        /**
         * Passes min as a format argument, so the too-short string resource needs a placeholder to
         * show the minimum length.
         */
        override fun errorMsg(ctx: Context): String = ctx.resources.getString(errorMsgId, min)
    }
}
