/*
 * Common base for this client's HTTP errors, reported through BugsnagException under an "Http"
 * context tab.
 */
package com.mellevo.kommon.ktor.client.error

import com.mellevo.kommon.bugsnag.BugsnagException

abstract class HttpException(
    message: String? = null,
    cause: Throwable? = null
) : BugsnagException(
    message = message,
    cause = cause,
    legend = "HttpException",
    contextTabName = "Http"
)
