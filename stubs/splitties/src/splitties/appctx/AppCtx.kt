/*
 * Stand-in for Splitties' appctx module, under the package name that some callers import: the same
 * application context as splitties.init.appCtx.
 */
package splitties.appctx

import android.content.Context

/** The application context, set by [splitties.init.AppCtxInitProvider]. */
val appCtx: Context get() = splitties.init.appCtx
