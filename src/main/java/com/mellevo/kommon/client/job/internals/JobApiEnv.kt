/*
 * Lists the job API's deployment environments, pairing each lookup key with its base URL.
 */
package com.mellevo.kommon.client.job.internals

enum class JobApiEnv(val key: String, val baseUrl: String) {
    PROD("prod", "https://job-api.example"),
    QA3("qa3", "https://job-api.qa3.example"),
    QA4("qa4", "https://job-api.qa4.example"),
    STAGING("staging", "https://job-api.staging.k8s.example"),
    LOCAL("local", "http://job-api.local.example"),
    INTERNAL("internal", "http://job-api.internal.example"),
    ;

    companion object {
        /**
         * Keys follow declaration order, starting with "prod", and are built once when the
         * companion initializes.
         */
        val keys: List<String> = values().map(JobApiEnv::key)
    }
}
