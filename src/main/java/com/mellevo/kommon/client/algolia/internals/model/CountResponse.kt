/*
 * Decodes only the nbHits field of a search response, as an integer count.
 */
package com.mellevo.kommon.client.algolia.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class CountResponse(
        val nbHits: Int
)
