/*
 * Creates accounts and links Facebook or Google sign-ins by posting JSON to the account service
 * under the environment's base URL. Each method builds a private serializable payload that carries
 * appId and locale, and posts it with one shared Ktor client. Each method then stores the returned
 * token and refresh token through the token service. The connect endpoints nest the tokens inside
 * a "tokens" object, while signup reads them from a flat response.
 */
package com.mellevo.kommon.client.account.internals

import com.mellevo.kommon.client.account.AccountApi
import com.mellevo.kommon.client.account.internals.model.SignUpPayload
import com.mellevo.kommon.client.account.internals.model.TokensResponse
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.ktor.client.KtorClient
import com.mellevo.kommon.ktor.client.auth.AuthConfig
import com.mellevo.kommon.ktor.client.auth.AuthTokenService
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable

/**
 * Only env is required; appId goes into every payload, and tokenService receives the tokens after
 * each successful call.
 */
class AccountApiImpl(
    env: AccountApiEnv,
    private val appId: String = AuthConfig.appId,
    private val tokenService: AuthTokenService = AuthTokenService()
) : AccountApi {

    private val baseUrl: String = env.baseUrl
    /**
     * The when is used as a value, so each environment needs its own branch. INTERNAL uses the
     * same web host as PROD.
     */
    private val mellevoHost: String = when (env) {
        AccountApiEnv.PROD -> "https://www.app.example"
        AccountApiEnv.QA3 -> "https://www.qa3.app-test.example"
        AccountApiEnv.QA4 -> "https://www.qa4.app-test.example"
        AccountApiEnv.STAGING -> "https://www.staging.k8s.app-test.example"
        AccountApiEnv.LOCAL -> "http://www.app-local.example"
        AccountApiEnv.INTERNAL -> "https://www.app.example"
    }

    /**
     * The client is created on the first request rather than at construction, and all three calls
     * share it.
     */
    private val http: HttpClient by lazy { KtorClient.create() }

    override suspend fun connectFacebook(accessToken: String, locale: String) {
        val response: ConnectResponse = http.post {
            url("$baseUrl/v1/account/jobs/social-connect/facebook")
            contentType(ContentType.Application.Json)
            body = ConnectFacebookPayload(accessToken, appId, locale)
        }

        // If the post throws, this line is never reached, and any tokens stored earlier stay
        // unchanged.
        tokenService.setTokens(response.tokens.token, response.tokens.refreshToken)
    }

    override suspend fun connectGoogle(authCode: String, locale: String) {
        // The Google call is the only one that sends a Referer header, and it takes the value from
        // the env-selected host above.
        val response: ConnectResponse = http.post {
            url("$baseUrl/v1/account/jobs/social-connect/google")
            // Referer is the web host of the current environment
            header("Referer", mellevoHost)
            contentType(ContentType.Application.Json)
            body = ConnectGooglePayload(authCode, appId, locale)
        }

        tokenService.setTokens(response.tokens.token, response.tokens.refreshToken)
    }

    override suspend fun signup(firstName: String, lastName: String, username: String, password: String, locale: String, birthdate: Date) {
        // Signup is parsed as a flat TokensResponse, so its tokens are read without the nested
        // wrapper.
        val response: TokensResponse = http.post {
            url("$baseUrl/v1/account/jobs")
            contentType(ContentType.Application.Json)
            body = SignUpPayload(firstName, lastName, appId, username, password, locale, birthdate)
        }

        tokenService.setTokens(response.token, response.refreshToken)
    }

    @Serializable
    private data class ConnectFacebookPayload(val accessToken: String, val appId: String, val locale: String)

    @Serializable
    private data class ConnectGooglePayload(val authCode: String, val appId: String, val locale: String)

    /**
     * Matches a body shaped as {"tokens":{"token":…,"refreshToken":…}}.
     */
    @Serializable
    private data class ConnectResponse(
        val tokens: ConnectResponseTokens
    )

    @Serializable
    private data class ConnectResponseTokens(
        val token: String,
        val refreshToken: String
    )
}
