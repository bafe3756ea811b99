/*
 * Represents one facet constraint and encodes it as a single string that joins the facet and the
 * value with a colon.
 */
package com.mellevo.kommon.client.algolia.internals.model

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.StringDescriptor
import kotlinx.serialization.withName

@Serializable(with = FacetFilterEntry.Companion::class)
internal data class FacetFilterEntry(
        val facet: String,
        val value: String
) {
    companion object : KSerializer<FacetFilterEntry> {
        override val descriptor: SerialDescriptor = StringDescriptor.withName("FacetFilterEntry")

        override fun deserialize(decoder: Decoder): FacetFilterEntry = TODO()

        /**
         * For example FacetFilterEntry("type", "concert") is written as "type:concert"; a colon
         * inside either part is written unchanged.
         */
        override fun serialize(encoder: Encoder, obj: FacetFilterEntry) = encoder.encodeString("${obj.facet}:${obj.value}")
    }
}
