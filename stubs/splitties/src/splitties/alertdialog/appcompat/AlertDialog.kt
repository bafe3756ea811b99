/*
 * Stand-in for Splitties' alertdialog-appcompat module: only the members the app calls.
 */
package splitties.alertdialog.appcompat

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** Builds (without showing) an AlertDialog configured by [dialogConfig]. */
inline fun Context.alertDialog(dialogConfig: AlertDialog.Builder.() -> Unit = {}): AlertDialog =
    AlertDialog.Builder(this).apply(dialogConfig).create()

/** Write-only: sets the title from a string resource. */
var AlertDialog.Builder.titleResource: Int
    @Deprecated("Write-only property", level = DeprecationLevel.HIDDEN)
    get() = throw UnsupportedOperationException()
    set(@StringRes value) {
        setTitle(value)
    }

/** Write-only: sets the message from a string resource. */
var AlertDialog.Builder.messageResource: Int
    @Deprecated("Write-only property", level = DeprecationLevel.HIDDEN)
    get() = throw UnsupportedOperationException()
    set(@StringRes value) {
        setMessage(value)
    }
