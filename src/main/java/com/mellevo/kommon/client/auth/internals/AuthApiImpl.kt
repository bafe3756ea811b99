/*
 * Handles sign-in over HTTP: login posts the credentials with the app id and saves the returned
 * token pair in the token service, logout clears that pair, and isLoggedIn reports whether a token
 * is stored. It can also fetch a login token for a given duration with an authenticated request,
 * and post a lost-password request. The HTTP client is built on first use, so constructing this
 * class does no network setup.
 */
package com.mellevo.kommon.client.auth.internals

import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.auth.model.LoginToken
import com.mellevo.kommon.ktor.client.KtorClient
import com.mellevo.kommon.ktor.client.auth.AuthApiEnv
import com.mellevo.kommon.ktor.client.auth.AuthConfig
import com.mellevo.kommon.ktor.client.auth.AuthTokenService
import com.mellevo.kommon.ktor.client.auth.useAuthentication
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable

internal class AuthApiImpl(
    env: AuthApiEnv,
    private val appId: String = AuthConfig.appId,
    private val tokenService: AuthTokenService = AuthTokenService()
) : AuthApi {

    private val baseUrl: String = env.baseUrl

    /**
     * Built lazily with authentication enabled, and shared by every request in this class.
     */
    private val http: HttpClient by lazy { KtorClient.create(hasAuthentication = true) }

    override suspend fun getLoginToken(durationSeconds: Long): LoginToken {
        // useAuthentication applies the stored token to this request, and the duration goes in the
        // query string, so 3600 gives ?duration=3600.
        return http.get<LoginToken>("$baseUrl/v1/auth/login-token") {
            useAuthentication()
            parameter("duration", durationSeconds)
        }
    }

    override suspend fun isLoggedIn(): Boolean {
        // Only checks that a token is stored. It does not ask the server whether that token is
        // still valid.
        val authToken = tokenService.getToken()
        return authToken != null
    }

    override suspend fun login(login: String, password: String) {
        // If this post throws, setTokens is never reached and any previously stored tokens stay in
        // place.
        val loginResponse: LoginResponse = http.post<LoginResponse>("$baseUrl/auth") {
            contentType(ContentType.Application.Json)
            body = LoginPayload(
                username = login,
                password = password,
                appId = appId
            )
        }

        tokenService.setTokens(
            loginResponse.token,
            loginResponse.refreshToken
        )
    }

    override suspend fun logout() {
        // Clears tokens locally only. No request is sent to the server.
        tokenService.clearTokens()
    }

    override suspend fun postLostPassword(email: String) {
        // The response body is discarded.
        http.post<Unit>("$baseUrl/v1/user/lost-password") {
            contentType(ContentType.Application.Json)
            body = LostPasswordPayload(
                email = email,
                appId = appId
            )
        }
    }

    @Serializable
    private data class LoginPayload(
        val username: String,
        val password: String,
        val appId: String
    )

    @Serializable
    private data class LoginResponse(
        val token: String,
        val refreshToken: String
    )

    @Serializable
    private data class LostPasswordPayload(
        val email: String,
        val appId: String
    )

    @Serializable
    private data class ValidatePayload(
        val token: String
    )

    @Serializable
    private data class UserResponse(
        val userId: String
    )

}
