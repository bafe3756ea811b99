/*
 * Stand-in for Splitties' mainthread module: only the member the app calls.
 */
package splitties.mainthread

import android.os.Looper

/** The main thread's looper. */
val mainLooper: Looper get() = Looper.getMainLooper()
