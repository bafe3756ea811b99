/*
 * Lists the file-service environments, each with a lookup key and a base URL.
 */
package com.mellevo.kommon.client.file.internals

internal enum class FileApiEnv(val key: String, val baseUrl: String) {
    PROD(key = "prod", baseUrl = "https://file.acme.example"),
    QA3(key = "qa3", baseUrl = "https://file.qa3.acme-test.example"),
    QA4(key = "qa4", baseUrl = "https://file.qa4.acme-test.example"),
    STAGING(key = "staging", baseUrl = "https://file.staging.k8s.acme-test.example"),
    LOCAL(key = "local", baseUrl = "http://file.acme-local.example"),
    INTERNAL(key = "internal", baseUrl = "http://file-api");

    companion object {
        /**
         * Built once in declaration order, so the list runs prod, qa3, qa4, staging, local,
         * internal.
         */
        internal val keys = values().map { it.key }
    }
}
