/*
 * Declares a suspending token-refresh call with its serializable request and response types.
 */
package com.mellevo.kommon.ktor.client.internals.auth

import kotlinx.serialization.Serializable

interface AuthTokenApi {

    /**
     * Takes an app id plus the current token pair and returns a token pair.
     */
    suspend fun refreshToken(payload: RefreshTokenPayload): RefreshTokenResponse

    @Serializable
    data class RefreshTokenPayload(
        val appId: String,
        val token: String,
        val refreshToken: String
    )

    @Serializable
    data class RefreshTokenResponse(
        val token: String,
        val refreshToken: String
    )
}
