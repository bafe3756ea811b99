/*
 * Stand-in for Splitties' appctx module (the published 3.0.0 build is compiled with a newer Kotlin than this
 * build's 1.3.61 can inline). Only the members the app calls, written from its callers.
 */
package splitties.init

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

@SuppressLint("StaticFieldLeak")
private var ctx: Context? = null

/**
 * The application context: the process's current application, which Android sets before it creates the
 * manifest's providers, else the context [AppCtxInitProvider] was given. Robolectric creates manifest
 * providers only when they are queried, and gives each test its own application.
 */
val appCtx: Context
    get() = currentApplication() ?: ctx ?: throw IllegalStateException("appCtx is not initialized yet")

internal fun initAppCtx(context: Context) {
    ctx = context.applicationContext ?: context
}

@SuppressLint("PrivateApi")
private fun currentApplication(): Application? =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
