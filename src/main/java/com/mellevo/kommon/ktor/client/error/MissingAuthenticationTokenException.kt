/*
 * Thrown by AuthFeature when an authenticated request finds no stored token.
 */
package com.mellevo.kommon.ktor.client.error

class MissingAuthenticationTokenException : HttpException(
    message = "Authentication was required for the request but no token has been found"
)
