/*
 * Severity levels that do not depend on the Bugsnag library and that BugsnagLogAction and
 * AndroidBugsnagWrapper map to and from.
 */
package com.mellevo.kommon.bugsnag.internals

internal enum class Severity {
    INFO,
    WARNING,
    ERROR;

    companion object
}
