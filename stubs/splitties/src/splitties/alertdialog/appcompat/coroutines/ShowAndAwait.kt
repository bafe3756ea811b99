/*
 * Stand-in for Splitties' alertdialog-appcompat-coroutines module: shows the dialog and suspends
 * until the user closes it.
 */
package splitties.alertdialog.appcompat.coroutines

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Shows this dialog and returns [okValue] when the positive button is tapped, [cancelValue] for the
 * negative button, and [dismissValue] when it is closed otherwise (back, outside tap). The buttons'
 * own listeners are replaced. Cancelling the caller dismisses the dialog.
 */
suspend fun <R> AlertDialog.showAndAwait(okValue: R, cancelValue: R, dismissValue: R): R =
    suspendCancellableCoroutine { continuation ->
        var result = dismissValue
        setOnDismissListener { if (continuation.isActive) continuation.resume(result) }
        continuation.invokeOnCancellation { dismiss() }
        show()
        getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            result = okValue
            dismiss()
        }
        getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener {
            result = cancelValue
            dismiss()
        }
    }
