/*
 * Holds fixed search parameters and turns them into the internal SearchPayload. Paging and the
 * attributes to retrieve are given per call, while query, location, radius, filters and facet
 * filters stay the same on the instance.
 */
package com.mellevo.kommon.client.algolia.model

import com.mellevo.kommon.client.algolia.internals.model.FacetFilter
import com.mellevo.kommon.client.algolia.internals.model.FacetFilterEntry
import com.mellevo.kommon.client.algolia.internals.model.SearchPayload
import com.mellevo.kommon.model.place.GeoLocation

/**
 * Every parameter except query defaults to null, and query itself may be null; any null value goes
 * into the payload as null.
 */
class SearchQuery(
    val query: String?,
    val location: GeoLocation? = null,
    val radius: Int? = null,
    val filters: String? = null,
    val facetFilters: SearchFacetFilters? = null
) {
    /**
     * Highlighting is always turned off (no attributesToHighlight). Location becomes "lat, lng": latitude 48.85 and longitude 2.35
     * give "48.85, 2.35". pageSize is sent as hitsPerPage.
     */
    internal fun asJsonSearchPayload(
        page: Int? = null,
        pageSize: Int? = null,
        attributesToRetrieve: List<String>? = null
    ) = SearchPayload(
        query = query,
        attributesToHighlight = emptyList(),

        attributesToRetrieve = attributesToRetrieve,

        aroundLatLng = location?.let { "${it.latitude}, ${it.longitude}" },
        aroundRadius = radius,

        filters = filters,

        facetFilters = facetFilters?.filters?.map {
            // Each facet filter keeps its type: a SingleFilter fills singleEntry, and an OrFilter
            // fills orEntries with one entry per inner pair, so two pairs give a two-element list.
            // A null facetFilters gives null.
            when (it) {
                is SearchFacetFilter.SingleFilter -> FacetFilter(singleEntry = FacetFilterEntry(it.key, it.value))
                is SearchFacetFilter.OrFilter -> FacetFilter(orEntries = it.filters.map { entry -> FacetFilterEntry(entry.key, entry.value) })
            }
        },

        page = page,
        hitsPerPage = pageSize
    )

    override fun toString(): String {
        return "SearchQuery(query=$query, location=$location, radius=$radius, filters=$filters, facetFilters=$facetFilters)"
    }

    companion object
}
