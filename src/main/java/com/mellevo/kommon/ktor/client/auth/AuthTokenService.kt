/*
 * Declares the token storage and refresh operations used by the authentication feature, plus a
 * factory that picks an implementation from AuthConfig.
 */
package com.mellevo.kommon.ktor.client.auth

import com.mellevo.kommon.ktor.client.internals.auth.AppAuthTokenServiceImpl
import com.mellevo.kommon.ktor.client.internals.auth.AuthTokenServiceImpl

interface AuthTokenService {

    fun getToken(): String?

    fun setTokens(token: String, refreshToken: String)

    fun clearTokens()

    /**
     * AuthFeature resends a 401 request only when this returns true, then reads the new token
     * through getToken.
     */
    suspend fun refreshToken(): Boolean

    companion object {
        // Uses the app-provided token when one is configured
        operator fun invoke(): AuthTokenService {
            AuthConfig.requireInitialized()
            return if (AuthConfig.atomicToken == null) {
                AuthTokenServiceImpl()
            } else {
                AppAuthTokenServiceImpl()
            }
        }
    }
}
