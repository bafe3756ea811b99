/*
 * Log sink that hands only entries carrying an error object to the platform wrapper. WARNING and
 * ERROR keep their severity, and any other level becomes INFO.
 */
package com.mellevo.kommon.bugsnag

import com.mellevo.kommon.bugsnag.internals.PlatformBugsnagWrapper
import com.mellevo.kommon.bugsnag.internals.Severity
import com.mellevo.kommon.log.Level

internal class BugsnagLogAction(
    private val platform: PlatformBugsnagWrapper
) : (Level, String, Any?) -> Unit {

    override fun invoke(level: Level, message: String, error: Any?) {
        // Entries that have only a message are dropped without reaching Bugsnag.
        if (error == null) return
        platform.log(
            when (level) {
                Level.WARNING -> Severity.WARNING
                Level.ERROR -> Severity.ERROR
                else -> Severity.INFO
            }, message, error
        )
    }

}
