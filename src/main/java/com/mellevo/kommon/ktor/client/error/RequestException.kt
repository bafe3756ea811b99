/*
 * Wraps a send failure, copying the cause's message into its own.
 */
package com.mellevo.kommon.ktor.client.error

class RequestException(
    cause: Throwable
) : HttpException(
    message = "Failed to send request: ${cause.message}",
    cause = cause
)
