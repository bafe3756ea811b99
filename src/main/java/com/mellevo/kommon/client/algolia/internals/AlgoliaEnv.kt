/*
 * The Algolia environments. Each constant carries its key, application id, search API key, base
 * URL and index names, and index() maps the app's index kinds to this environment's names.
 */
package com.mellevo.kommon.client.algolia.internals

import com.mellevo.kommon.client.algolia.internals.model.AlgoliaIndex

internal enum class AlgoliaEnv(
    val key: String,
    val applicationId: String,
    val apiKey: String,
    private val jobsIndex: String,
    private val eventsIndex: String,
    val baseUrl: String = "https://$applicationId-dsn.algolia.net"
) {
    // Placeholders: the real application id, search key and index names are not part of this tree.
    PROD("prod", "YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_SEARCH_KEY", "prod_jobs", "prod_events"),
    /**
     * LOCAL passes its own base URL instead of the default one built from its application id.
     */
    LOCAL("local", "LOCALAPP", "local-search-key", "local_jobs", "local_events", "http://algolia-local.example");

    fun index(index: AlgoliaIndex): String = when (index) {
        AlgoliaIndex.JOBS -> jobsIndex
        AlgoliaIndex.EVENT -> eventsIndex
    }

    companion object {
        /**
         * Every environment's key, in declaration order.
         */
        val keys: List<String> = values().map { it.key }
    }
}
