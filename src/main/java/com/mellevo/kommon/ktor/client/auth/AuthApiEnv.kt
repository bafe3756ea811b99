/*
 * Maps short environment keys to auth service base URLs, with a lookup that turns an unknown key
 * into an IllegalArgumentException.
 */
package com.mellevo.kommon.ktor.client.auth

enum class AuthApiEnv(
    val key: String,
    val baseUrl: String
) {
    PROD("prod", "https://auth.company.example"),
    QA3("qa3", "https://auth.qa3.company-dev.example"),
    QA4("qa4", "https://auth.qa4.company-dev.example"),
    STAGING("staging", "https://auth.staging.k8s.company-dev.example"),
    LOCAL("local", "http://auth.company-local.example"),
    INTERNAL("internal", "http://auth-api");

    companion object {
        /**
         * single throws NoSuchElementException when nothing matches; the rethrown message lists
         * every valid key, so of("qa5") names prod through internal.
         */
        fun of(env: String) = try {
            values().single { it.key == env }
        } catch (ex: NoSuchElementException) {
            throw IllegalArgumentException("Unknown env '$env', expected one of ${keys}", ex)
        }

        val keys = values().map { it.key }
    }
}
