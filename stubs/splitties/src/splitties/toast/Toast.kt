/*
 * Stand-in for Splitties' toast module: only the members the app calls.
 */
package splitties.toast

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import splitties.init.appCtx

fun Context.longToast(@StringRes msgResId: Int) = Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show()

/** Uses the application context once the fragment is detached. */
fun Fragment.longToast(@StringRes msgResId: Int) = (context ?: appCtx).longToast(msgResId)
