/*
 * Search client contract for jobs and events. Searches return ids page by page, and countJobs
 * gives the number of matching jobs for a query.
 */
package com.mellevo.kommon.client.algolia

import com.mellevo.kommon.client.algolia.model.SearchQuery

/**
 * Searches the Algolia indices; the iterators page through the ids of the matching objects.
 */
interface Algolia {
    /**
     * pageSize is the number of ids asked for per page.
     */
    suspend fun searchJobs(query: SearchQuery, pageSize: Int): PageIterator<String>

    suspend fun countJobs(query: SearchQuery): Int

    suspend fun searchEvents(query: SearchQuery, pageSize: Int): PageIterator<String>
}
