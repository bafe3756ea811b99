/*
 * Ktor client feature that adds a Bearer token to requests marked with useAuthentication and
 * recovers from 401 responses. A request-pipeline interceptor reads the token from the
 * AuthTokenService and throws MissingAuthenticationTokenException when there is none. An HttpSend
 * interceptor refreshes the token on a 401 and resends the request once, marking the copy with
 * isRetry. A second 401, or a failed refresh, clears the tokens, calls onUnexpectedLogout and
 * returns the 401 call.
 */
package com.mellevo.kommon.ktor.client.internals.auth

import com.mellevo.kommon.ktor.client.auth.AuthConfig
import com.mellevo.kommon.ktor.client.auth.AuthTokenService
import com.mellevo.kommon.ktor.client.auth.LogoutListener
import com.mellevo.kommon.ktor.client.auth.usesAuthentication
import com.mellevo.kommon.ktor.client.error.MissingAuthenticationTokenException

import io.ktor.client.HttpClient
import io.ktor.client.features.HttpClientFeature
import io.ktor.client.features.HttpSend
import io.ktor.client.features.feature
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.header
import io.ktor.client.request.takeFrom
import io.ktor.http.HttpStatusCode
import io.ktor.util.AttributeKey

internal class AuthFeature(
    private val logoutListener: LogoutListener? = AuthConfig.listener,
    private val authTokenService: AuthTokenService = AuthTokenService()
) {

    companion object Feature : HttpClientFeature<Unit, AuthFeature> {

        /**
         * Set only on the resent copy, so each original request is resent at most once.
         */
        private val isRetry = AttributeKey<Boolean>("isRetry")

        override val key = AttributeKey<AuthFeature>("AuthFeature")

        override fun install(feature: AuthFeature, scope: HttpClient) {
            scope.requestPipeline.intercept(HttpRequestPipeline.State) {
                val requestBuilder = context

                if (requestBuilder.usesAuthentication.not()) {
                    return@intercept
                }

                val token = feature.authTokenService.getToken() ?: throw MissingAuthenticationTokenException()
                requestBuilder.setAuthHeader(token)
            }

            val sendFeature = scope.feature(HttpSend)!!
            sendFeature.intercept { call ->
                if (call.response.status != HttpStatusCode.Unauthorized) {
                    return@intercept call
                }

                val retry = call.request.attributes.getOrNull(isRetry) ?: false
                if (retry) {
                    feature.authTokenService.clearTokens()
                    feature.logoutListener?.onUnexpectedLogout()
                    return@intercept call
                }

                val refreshSuccess = feature.authTokenService.refreshToken()
                if (!refreshSuccess) {
                    feature.authTokenService.clearTokens()
                    feature.logoutListener?.onUnexpectedLogout()
                    return@intercept call
                }

                val newToken = feature.authTokenService.getToken()!!
                // The rebuilt request copies the original request's data and replaces its
                // Authorization header. Its response becomes the call returned to the caller.
                execute(
                    HttpRequestBuilder()
                        .takeFrom(call.request)
                        .setAuthHeader(newToken)
                        .apply { attributes.put(isRetry, true) }
                )
            }
        }

        override fun prepare(block: Unit.() -> Unit): AuthFeature {
            // The configuration block has nothing to set, so the feature is built with defaults
            // taken from AuthConfig and AuthTokenService().
            return AuthFeature().also { Unit.block() }
        }

        private fun HttpRequestBuilder.setAuthHeader(token: String) = apply {
            // Removing the header first keeps a single Authorization header when the builder
            // already has one, as on the resent copy.
            headers.remove("Authorization")
            header("Authorization", "Bearer $token")
        }
    }
}
