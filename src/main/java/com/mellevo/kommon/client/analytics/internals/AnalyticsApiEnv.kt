/*
 * Pairs each analytics API environment key with its base URL.
 */
package com.mellevo.kommon.client.analytics.internals

enum class AnalyticsApiEnv(val key: String, val baseUrl: String) {
    PROD("prod", "https://a.company.example"),
    QA3("qa3", "https://a.qa3.company-qa.example"),
    QA4("qa4", "https://a.qa4.company-qa.example"),
    STAGING("staging", "https://a.staging.k8s.company-qa.example"),
    LOCAL("local", "http://a.company-local.example"),
    INTERNAL("internal", "http://analytics-api"),
    ;

    companion object {
        /**
         * Holds the key of every constant in declaration order, so it starts with "prod" and ends
         * with "internal".
         */
        val keys = AnalyticsApiEnv.values().map { it.key }
    }
}
