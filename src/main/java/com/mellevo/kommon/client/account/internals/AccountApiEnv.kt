/*
 * Enumerates the account API environments, pairing each short key with the base URL its requests
 * use.
 */
package com.mellevo.kommon.client.account.internals

enum class AccountApiEnv(val key: String, val baseUrl: String) {
    PROD("prod", "https://account.api.example"),
    QA3("qa3", "https://account.api.qa3.example"),
    QA4("qa4", "https://account.api.qa4.example"),
    STAGING("staging", "https://account.staging.k8s.example"),
    LOCAL("local", "http://account.api.local.example"),
    INTERNAL("internal", "http://account-api")
    ;
    companion object {
        /**
         * Built once from values(), so it lists every key in declaration order, starting with
         * "prod".
         */
        val keys: List<String> = values().map { it.key }
    }
}
