/*
 * Holds a search hit decoded down to its objectID field alone.
 */
package com.mellevo.kommon.client.algolia.internals.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AlgoliaObject(
        @SerialName("objectID")
        val objectId: String
) {
    companion object {
        /**
         * Requests only the one field this class decodes.
         */
        val attributesToRetrieve: List<String> = listOf("objectID")
    }
}
