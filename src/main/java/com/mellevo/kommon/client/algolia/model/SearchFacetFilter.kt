/*
 * Two shapes of facet filter: one key-value pair, or a list of pairs that SearchQuery sends
 * together as orEntries.
 */
package com.mellevo.kommon.client.algolia.model

sealed class SearchFacetFilter {
    internal data class SingleFilter(
        val key: String,
        val value: String
    ) : SearchFacetFilter()

    internal data class OrFilter(
        val filters: List<SingleFilter>
    ) : SearchFacetFilter()
}
