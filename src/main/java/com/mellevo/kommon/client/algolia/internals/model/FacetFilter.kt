/*
 * Holds one of two shapes, either a single entry or a list of entries, and writes it with a
 * hand-written serializer that hands each entry to FacetFilterEntry for its string form.
 */
package com.mellevo.kommon.client.algolia.internals.model

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.StringDescriptor
import kotlinx.serialization.withName
import kotlinx.serialization.list

@Serializable(with = FacetFilter.Companion::class)
internal data class FacetFilter(
        val singleEntry: FacetFilterEntry? = null,
        val orEntries: List<FacetFilterEntry>? = null
) {
    init {
        // Together with the next check this requires exactly one field to be set, so constructing
        // with neither or with both throws IllegalArgumentException.
        require(singleEntry == null || orEntries == null) { "One parameter should be null" }
        require(singleEntry != null || orEntries != null) { "One parameter should be provided" }
    }

    companion object : KSerializer<FacetFilter> {
        /**
         * The descriptor is a string descriptor even when a list of entries is written.
         */
        override val descriptor: SerialDescriptor = StringDescriptor.withName("FacetFilter")

        override fun deserialize(decoder: Decoder): FacetFilter = TODO()

        // A single entry is written as a string, several entries as a list of strings
        override fun serialize(encoder: Encoder, obj: FacetFilter) = when {
            obj.singleEntry != null -> FacetFilterEntry.serialize(encoder, obj.singleEntry)
            else -> (FacetFilterEntry.serializer().list).serialize(encoder, obj.orEntries!!)
        }
    }
}
