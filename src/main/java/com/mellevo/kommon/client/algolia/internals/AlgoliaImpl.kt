/*
 * Implements the Algolia client interface by sending JSON search queries over HTTP to one of two
 * indexes, jobs or events. A shared HTTP client, built on first use, sends the application id and
 * API key headers with every request. Search methods return an iterator whose get method posts one
 * query per requested page and keeps only each hit's object id. Counting posts the same query but
 * asks for no hits and reads only the total.
 */
package com.mellevo.kommon.client.algolia.internals

import com.mellevo.kommon.client.algolia.Algolia
import com.mellevo.kommon.client.algolia.PageIterator
import com.mellevo.kommon.client.algolia.internals.model.AlgoliaIndex
import com.mellevo.kommon.client.algolia.internals.model.AlgoliaObject
import com.mellevo.kommon.client.algolia.internals.model.CountResponse
import com.mellevo.kommon.client.algolia.internals.model.SearchResponse
import com.mellevo.kommon.client.algolia.model.SearchQuery
import com.mellevo.kommon.ktor.client.KtorClient
import io.ktor.client.features.defaultRequest
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class AlgoliaImpl(
    private val env: AlgoliaEnv
) : Algolia {

    private val baseUrl = env.baseUrl

    /**
     * Lazy, so the client is built on the first request; its default headers then apply to every
     * call from both search and count.
     */
    private val http by lazy {
        KtorClient.create {
            defaultRequest {
                header("X-Algolia-Application-Id", env.applicationId)
                header("X-Algolia-API-Key", env.apiKey)
            }
        }
    }

    override suspend fun searchJobs(
        query: SearchQuery,
        pageSize: Int
    ): PageIterator<String> {
        // Search and event paging share IdPageIterator and differ only in the index passed here.
        return IdPageIterator(AlgoliaIndex.JOBS, query, pageSize)
    }

    override suspend fun countJobs(query: SearchQuery): Int {
        return count(AlgoliaIndex.JOBS, query)
    }

    override suspend fun searchEvents(
        query: SearchQuery,
        pageSize: Int
    ): PageIterator<String> {
        return IdPageIterator(AlgoliaIndex.EVENT, query, pageSize)
    }

    // Only the total hit count is needed, so no hits or attributes are requested.
    private suspend fun count(index: AlgoliaIndex, query: SearchQuery): Int {
        val countJson = query.asJsonSearchPayload(pageSize = 0, attributesToRetrieve = emptyList())
        // env.index turns the enum into the configured index name, which is then placed in the
        // query path.
        return http.post<CountResponse>(baseUrl + postSearchEndpoint(env.index(index))) {
            contentType(ContentType.Application.Json)
            body = countJson
        }.nbHits
    }

    private inner class IdPageIterator(
        val index: AlgoliaIndex,
        val query: SearchQuery,
        val pageSize: Int
    ) : PageIteratorImpl<String>() {
        /**
         * Each call sends one request for the given page, and the returned Page carries Algolia's
         * own page number, page count and total hit count.
         */
        override suspend fun get(page: Int): PageIterator.Page<String> {
            return http.post<SearchResponse>(baseUrl + postSearchEndpoint(env.index(index))) {
                contentType(ContentType.Application.Json)
                body = query.asJsonSearchPayload(page, pageSize, AlgoliaObject.attributesToRetrieve)
            }.let { response ->
                PageIterator.Page(response.hits.map { it.objectId }, response.page, response.nbPages, response.nbHits)
            }
        }
    }

    private companion object {
        /**
         * For an index name x this gives "/1/indexes/x/query", which is appended to baseUrl.
         */
        fun postSearchEndpoint(index: String) = "/1/indexes/$index/query"
    }

}
