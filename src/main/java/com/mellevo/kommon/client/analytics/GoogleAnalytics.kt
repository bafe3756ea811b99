/*
 * Keeps track of the most recently resumed activity by registering lifecycle callbacks on the
 * application the first time the object is used.
 */
package com.mellevo.kommon.client.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import splitties.init.appCtx

object GoogleAnalytics {
    /**
     * Only onActivityResumed writes this field, so it stays null until an activity resumes after
     * registration.
     */
    internal var currentActivity: Activity? = null

    private val callback = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityDestroyed(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }
    }

    /**
     * appCtx must be an Application or the cast throws, and this runs once, when the object is
     * first accessed.
     */
    init {
        (appCtx as Application).registerActivityLifecycleCallbacks(callback)
    }
}
