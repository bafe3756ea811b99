package com.mellevo.kommon.bugsnag.internals

import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Callback
import com.bugsnag.android.DeliveryStyle
import com.mellevo.kommon.bugsnag.BugsnagException
import com.bugsnag.android.Error as BugsnagError
import com.bugsnag.android.Severity as BugsnagSeverity

internal object AndroidBugsnagWrapper : PlatformBugsnagWrapper {

    override fun log(severity: Severity, message: String, error: Any) {
        // Errors that are not a Throwable are ignored and nothing is sent.
        if (error is Throwable) {
            val callback = Callback { report ->
                val newName = error::class.simpleName
                // simpleName is null for anonymous classes; the report then keeps its default
                // name.
                if (newName != null) {
                    report.error.exception.name = newName
                }
                report.error.metaData.addToTab("Log", "message", message)
                // A new Throwable records the stack where this callback runs, not the error's own
                // trace.
                report.error.metaData.addToTab("Log", "stackTrace", Throwable().stackTrace.joinToString("\n"))

                val sev = when (severity) {
                    Severity.INFO -> BugsnagSeverity.INFO
                    Severity.WARNING -> BugsnagSeverity.WARNING
                    Severity.ERROR -> BugsnagSeverity.ERROR
                }
                report.error.severity = sev
                // Both fields are set so the stored severity and the handled state report the same
                // level.
                report.error.handledState.currentSeverity = sev
                if (error is BugsnagException) {
                    if (error.legend != null) {
                        report.error.context = error.legend
                    }
                    error.tabs.forEach { (tabName, tabContent) ->
                        tabContent.forEach { (key, value) ->
                            report.error.metaData.addToTab(tabName, key, value)
                        }
                    }
                }
            }
            val client = Bugsnag.getClient()
            val bugsnagError = BugsnagError.Builder(
                client.config,
                error,
                client.sessionTracker,
                Thread.currentThread(),
                false
            )
                .apply { severityReasonType = "handledException" }
                .build()
            // ASYNC delivery does not block the calling thread.
            client.notify(
                bugsnagError, DeliveryStyle.ASYNC, callback
            )
        }
    }

}
