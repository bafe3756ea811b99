/*
 * Connects error reporting to the shared Log: setup adds a handler built around the platform's
 * reporter, and it must be called before any errors are to be reported.
 */
package com.mellevo.kommon.bugsnag

import com.mellevo.kommon.bugsnag.internals.PlatformBugsnagWrapper
import com.mellevo.kommon.log.Log

object Bugsnag {
    /**
     * From then on, every message logged with an error is reported through the platform.
     */
    internal fun setup(platform: PlatformBugsnagWrapper) {
        Log.handlers += BugsnagLogAction(platform)
    }
}
