/*
 * Turns the search screen's inputs into a SearchQuery. Empty id or contract lists become null
 * filters, so an empty contract list means no contract restriction rather than no results.
 */
package com.mellevo.android.ui.main.search

import com.mellevo.android.model.AlgoliaQueryObjectId
import com.mellevo.android.model.Contract
import com.mellevo.android.model.Location
import com.mellevo.kommon.client.algolia.model.SearchFacetFilter
import com.mellevo.kommon.client.algolia.model.SearchFacetFilters
import com.mellevo.kommon.client.algolia.model.SearchQuery
import com.mellevo.kommon.model.place.GeoLocation

/**
 * The jobs query shared by the search form, the results and the filters: the text, the place and
 * its radius in metres (none for Algolia's automatic radius), any of the given contracts (one OR
 * group of "contract.id:<id>" facets) and, when ids are given, only those objects.
 */
fun buildAlgoliaQuery(
    searchText: String?,
    location: Location?,
    radius: Int?,
    contracts: List<Contract>,
    ids: List<String>
) = SearchQuery(
    query = searchText,
    location = location?.location?.let { GeoLocation(it.latitude, it.longitude) },
    radius = radius,
    filters = ids.takeIf { it.isNotEmpty() }?.joinToString(" OR ", transform = AlgoliaQueryObjectId),
    facetFilters = contracts.takeIf { it.isNotEmpty() }?.let {
        // A single OR group inside the facet filters, so a job with any of the listed contract ids
        // matches; for example, two contracts give one group of two contract.id facets.
        SearchFacetFilters(listOf(SearchFacetFilter.OrFilter(it.map { contract ->
            SearchFacetFilter.SingleFilter(CONTRACT_FACET, contract.id)
        })))
    }
)

private const val CONTRACT_FACET = "contract.id"
