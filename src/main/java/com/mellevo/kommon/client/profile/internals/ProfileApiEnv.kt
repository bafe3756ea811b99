/*
 * Pairs each profile service environment key with its base URL; LOCAL and INTERNAL use plain http.
 */
package com.mellevo.kommon.client.profile.internals

enum class ProfileApiEnv(
    val key: String,
    val baseUrl: String
) {

    PROD("prod", "https://profile-api.acme.example"),
    QA3("qa3", "https://profile-api.qa3.acme-dev.example"),
    QA4("qa4", "https://profile-api.qa4.acme-dev.example"),
    STAGING("staging", "https://profile-api.staging.k8s.acme-dev.example"),
    LOCAL("local", "http://profile-api.acme-local.example"),
    INTERNAL("internal", "http://profile-api"),

    ;

    companion object {
        /**
         * Computed once, in declaration order, giving six keys.
         */
        val keys: List<String> = values().map { it.key }
    }

}
