/*
 * Holds a decoded search result: the matching hits, the total hit count and the page position.
 */
package com.mellevo.kommon.client.algolia.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class SearchResponse (
    val hits: List<AlgoliaObject>,
    val nbHits: Int,
    val page: Int,
    val nbPages: Int
)
