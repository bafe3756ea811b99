/*
 * Wraps the facet filter list that SearchQuery converts into its payload, one element per filter.
 */
package com.mellevo.kommon.client.algolia.model

data class SearchFacetFilters(
    val filters: List<SearchFacetFilter>
)
