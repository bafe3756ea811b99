/*
 * Stand-in for Splitties' appctx module (the published 3.0.0 build is compiled with a newer Kotlin than this
 * build's 1.3.61 can inline). Only the members the app calls, written from its callers.
 */
package splitties.init

import android.annotation.SuppressLint
import android.content.Context

/** The application context, set by [AppCtxInitProvider] before `Application.onCreate` runs. */
@SuppressLint("StaticFieldLeak")
lateinit var appCtx: Context
    private set

internal fun initAppCtx(context: Context) {
    appCtx = context.applicationContext ?: context
}
