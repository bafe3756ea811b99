/*
 * Sends Throwables to Bugsnag as notifications and decorates each report in a callback. The
 * callback sets the exception name to the runtime class's simple name and fills a Log tab with the
 * message and a stack trace. It maps the severity and, for a BugsnagException, uses its legend as
 * the context and copies every tab. Errors that are not Throwables are ignored.
 */
package com.mellevo.kommon.bugsnag.internals

import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Callback
import com.mellevo.kommon.bugsnag.BugsnagException
import com.bugsnag.android.Severity as BugsnagSeverity

internal object AndroidBugsnagWrapper : PlatformBugsnagWrapper {

    override fun log(severity: Severity, message: String, error: Any) {
        if (error is Throwable) {
            val callback = Callback { report ->
                val newName = error::class.simpleName
                // simpleName is null for anonymous classes, and then the report keeps its default
                // name.
                if (newName != null) {
                    report.error.exceptionName = newName
                }
                report.error.metaData.addToTab("Log", "message", message)
                // This trace comes from a new Throwable made inside the callback, so it shows
                // where the callback runs rather than the error's own trace.
                report.error.metaData.addToTab("Log", "stackTrace", Throwable().stackTrace.joinToString("\n"))

                val sev = when (severity) {
                    Severity.INFO -> BugsnagSeverity.INFO
                    Severity.WARNING -> BugsnagSeverity.WARNING
                    Severity.ERROR -> BugsnagSeverity.ERROR
                }
                // Sets both the stored severity and the one of the handled state.
                report.error.severity = sev
                if (error is BugsnagException) {
                    if (error.legend != null) {
                        report.error.context = error.legend
                    }
                    // Tabs are read when the callback runs, so any entries added by context()
                    // before then go into the report.
                    error.tabs.forEach { (tabName, tabContent) ->
                        tabContent.forEach { (key, value) ->
                            report.error.metaData.addToTab(tabName, key, value)
                        }
                    }
                }
            }
            // Reported as a handled exception, delivered asynchronously.
            Bugsnag.notify(error, callback)
        }
    }

}
