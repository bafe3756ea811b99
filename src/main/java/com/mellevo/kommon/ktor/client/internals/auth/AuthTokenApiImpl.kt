/*
 * Sends a token refresh request as JSON to the configured base URL and returns the parsed
 * response.
 */
package com.mellevo.kommon.ktor.client.internals.auth

import com.mellevo.kommon.ktor.client.KtorClient
import com.mellevo.kommon.ktor.client.auth.AuthApiEnv
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class AuthTokenApiImpl(env: AuthApiEnv) : AuthTokenApi {

    val baseUrl = env.baseUrl

    /**
     * The client is built on the first refresh call, so constructing this class creates none.
     */
    private val http by lazy {
        KtorClient.create()
    }

    override suspend fun refreshToken(payload: AuthTokenApi.RefreshTokenPayload): AuthTokenApi.RefreshTokenResponse {
        return http.post("$baseUrl/v1/jwt/refresh") {
            contentType(ContentType.Application.Json)
            body = payload
        }
    }
}
