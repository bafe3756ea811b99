/*
 * Ties each environment key to the base URL of the ops-event service.
 */
package com.mellevo.kommon.client.opsevent.internals

internal enum class OpsEventApiEnv(val key: String, val baseUrl: String) {

    PROD("prod", "https://ops-event.api.acme.example"),
    QA3("qa3", "https://ops-event.api.qa3.acme-dev.example"),
    QA4("qa4", "https://ops-event.api.qa4.acme-dev.example"),
    STAGING("staging", "https://ops-event.staging.k8s.acme-dev.example"),
    LOCAL("local", "http://ops-event.api.acme-local.example"),
    INTERNAL("internal", "http://ops-event-api");

    companion object {

        @JvmField
        val keys: List<String> = values().map { it.key }
    }
}
