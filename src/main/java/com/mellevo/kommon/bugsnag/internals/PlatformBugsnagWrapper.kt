package com.mellevo.kommon.bugsnag.internals

/**
 * Reporting seam; AndroidBugsnagWrapper is the Android implementation.
 */
internal interface PlatformBugsnagWrapper {
    /**
     * Note: `error` is expected to be a `Throwable`, this is not enforced by the signature.
     */
    fun log(severity: Severity, message: String, error: Any)
}
