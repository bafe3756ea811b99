/*
 * Checks two search rules without any screen. The first is how buildAlgoliaQuery turns text,
 * place, radius, contracts and object ids into the JSON body sent to Algolia. The second is how
 * ResultModel.searchJobs pages through the stub index. The body helper serialises through the
 * SearchPayload serializer with a fixed configuration, so the assertions compare exact strings,
 * key order included, and the query text is always "dév".
 */
package com.mellevo.android.ui.main.search

import com.mellevo.android.AppTest
import com.mellevo.android.model.Contract
import com.mellevo.android.model.Location
import com.mellevo.android.ui.main.search.result.ResultModel
import com.mellevo.kommon.client.algolia.internals.model.SearchPayload
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class SearchRulesTest : AppTest() {

    /**
     * Its coordinates are the ones that must come out as the aroundLatLng string.
     */
    private val lyon = Location(null, "Lyon", "France", "Rhône", 69, Location.GeoLocation(45.764, 4.8357), null, null, "69001")
    /**
     * Two contracts, so the facet group below holds two alternatives.
     */
    private val contracts = listOf(Contract("cdi", "CDI"), Contract("stage", "Stage"))

    /** The Algolia request body that the query becomes. */
    private fun body(location: Location?, radius: Int?, contracts: List<Contract>, ids: List<String> = emptyList()) =
        Json(JsonConfiguration.Stable).stringify(SearchPayload, buildAlgoliaQuery("dév", location, radius, contracts, ids).asJsonSearchPayload())

    /**
     * Each body starts with the query and an empty attributesToHighlight. Optional keys appear
     * only for inputs that are set, so the three cases cover nothing set, place with radius and
     * contracts, and place with ids only.
     */
    @Test fun algoliaQueryFacetsRadiusAndLocation() {
        // Nothing but the text when no place, radius or contract is chosen.
        assertEquals("""{"query":"dév","attributesToHighlight":[]}""", body(null, null, emptyList()))
        // Contracts are one OR group of contract facets; a place is "lat, lng" with its radius in metres.
        assertEquals(
            """{"query":"dév","attributesToHighlight":[],"aroundLatLng":"45.764, 4.8357","aroundRadius":20000,""" +
                """"facetFilters":[["contract.id:cdi","contract.id:stage"]]}""",
            body(lyon, 20000, contracts)
        )
        // A place without a radius leaves the radius to the engine; ids restrict the objects.
        assertEquals(
            """{"query":"dév","attributesToHighlight":[],"aroundLatLng":"45.764, 4.8357","filters":"objectID:job-01 OR objectID:job-06"}""",
            body(lyon, null, emptyList(), listOf("job-01", "job-06"))
        )
    }

    @Test fun resultPagesEndAfterTheLastPage() = runBlocking {
        // Thirteen jobs by pages of ten: two pages, then none.
        val pages = ResultModel().searchJobs("", null, null, emptyList())
        assertTrue(pages.hasNext())
        // The first page is full: ten of the thirteen seed jobs.
        assertEquals(10, pages.next().data.size)
        assertTrue(pages.hasNext())
        // The second page holds the remaining three, 13 − 10, in index order.
        assertEquals(listOf("job-10", "job-04", "job-13"), pages.next().data.map { it.id })
        assertFalse(pages.hasNext())
        // Asking past the last page must throw NoSuchElementException. The empty catch is the
        // passing path, and fail runs only if no exception comes.
        try {
            pages.next()
            fail("expected no page after the last")
        } catch (e: NoSuchElementException) {
        }
        // No hits: the first page is empty and the last.
        val none = ResultModel().searchJobs("zzz", null, null, emptyList())
        // A search with no hits still yields one page, which is empty and already the last.
        assertTrue(none.next().data.isEmpty())
        assertFalse(none.hasNext())
    }
}
