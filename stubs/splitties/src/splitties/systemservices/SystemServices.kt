/*
 * Stand-in for Splitties' systemservices module: only the member the app calls.
 */
package splitties.systemservices

import android.content.Context
import android.view.inputmethod.InputMethodManager
import splitties.init.appCtx

val inputMethodManager: InputMethodManager
    get() = appCtx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
