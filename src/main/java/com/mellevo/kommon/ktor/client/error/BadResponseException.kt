/*
 * Wraps a Ktor ResponseException, with a message such as "404: Not Found" built from the response
 * status.
 */
package com.mellevo.kommon.ktor.client.error

import io.ktor.client.features.ResponseException

class BadResponseException(
    cause: ResponseException
) : HttpException(
    message = "${cause.response.status.value}: ${cause.response.status.description}",
    cause = cause
)
