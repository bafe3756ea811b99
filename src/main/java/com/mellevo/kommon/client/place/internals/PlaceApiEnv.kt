/*
 * Pairs each place service environment key with its base URL, and exposes every key through the
 * companion object.
 */
package com.mellevo.kommon.client.place.internals

@Suppress("SpellCheckingInspection")
enum class PlaceApiEnv(
    val key: String,
    val baseUrl: String
) {

    PROD("prod", "https://place.acme.example"),
    QA3("qa3", "https://place.qa3.acme-dev.example"),
    QA4("qa4", "https://place.qa4.acme-dev.example"),
    STAGING("staging", "https://place.staging.k8s.acme-dev.example"),
        LOCAL("local", "http://place.acme-local.example"),
    INTERNAL("internal", "http://place-api"),

    ;

    companion object {
        /**
         * Computed once, in declaration order: prod, qa3, qa4, staging, local, internal.
         */
        val keys: List<String> = PlaceApiEnv.values().map { it.key }
    }

}
