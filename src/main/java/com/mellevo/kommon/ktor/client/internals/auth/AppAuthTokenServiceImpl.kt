/*
 * Token service for an app-supplied token: it reads the token from AuthConfig, cannot store new
 * tokens, and treats every refresh as successful.
 */
package com.mellevo.kommon.ktor.client.internals.auth

import com.mellevo.kommon.ktor.client.auth.AuthConfig
import com.mellevo.kommon.ktor.client.auth.AuthTokenService
import com.mellevo.kommon.ktor.client.auth.LogoutListener

@Suppress("SpellCheckingInspection")
class AppAuthTokenServiceImpl(
    private val listener: LogoutListener? = AuthConfig.listener
) : AuthTokenService {

    override fun getToken(): String? {
        AuthConfig.requireInitialized()
        return AuthConfig.atomicToken
    }

    override fun setTokens(token: String, refreshToken: String) {
        throw UnsupportedOperationException()
    }

    override fun clearTokens() {
        listener?.onLogout()
    }

    override suspend fun refreshToken(): Boolean {
        // Returning true makes AuthFeature resend a 401 request once, with the same token.
        return true
    }
}
