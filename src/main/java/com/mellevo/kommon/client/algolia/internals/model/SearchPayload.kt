/*
 * Builds the request body for a search. SearchPayload holds optional query parameters, and its
 * companion is a hand-written serializer for it. The descriptor lists nine optional elements, and
 * their positions are the indices that serialize passes. serialize writes each present field
 * between beginStructure and endStructure. Only encoding is implemented.
 */
package com.mellevo.kommon.client.algolia.internals.model

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.internal.SerialClassDescImpl
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.list

internal data class SearchPayload(
    val query: String?,
    val attributesToHighlight: List<String>?,
    val attributesToRetrieve: List<String>?,
    val aroundLatLng: String?,
    val aroundRadius: Int?,
    val filters: String?,
    val facetFilters: List<FacetFilter>?,
    val page: Int?,
    val hitsPerPage: Int?
) {

    companion object: KSerializer<SearchPayload> {

        /**
         * The order of the elements here sets the indices 0 to 8 used in serialize, so reordering
         * or inserting an element means renumbering every encode call. Each element is marked
         * optional (true), which lets fields be absent.
         */
        override val descriptor: SerialDescriptor = object : SerialClassDescImpl("SearchPayload") {
            init {
                addElement("query", true)
                addElement("attributesToHighlight", true)
                addElement("attributesToRetrieve", true)
                addElement("aroundLatLng", true)
                addElement("aroundRadius", true)
                addElement("filters", true)
                addElement("facetFilters", true)
                addElement("page", true)
                addElement("hitsPerPage", true)
            }
        }

        // Deserialization is not supported.
        override fun deserialize(decoder: Decoder): SearchPayload = TODO()

        // Null fields are left out of the output.
        override fun serialize(encoder: Encoder, obj: SearchPayload) {
            // Every field write goes through this composite encoder, and endStructure must close
            // it after the last field.
            val output = encoder.beginStructure(descriptor)

            obj.query?.let { query ->
                output.encodeStringElement(descriptor, 0, query)
            }

            // Lists go through encodeSerializableElement with a list serializer; for example,
            // listOf("name") is written as an array holding one string.
            obj.attributesToHighlight?.let { attributesToHighlight ->
                output.encodeSerializableElement(descriptor, 1, StringSerializer.list, attributesToHighlight)
            }

            obj.attributesToRetrieve?.let { attributesToRetrieve ->
                output.encodeSerializableElement(descriptor, 2, StringSerializer.list, attributesToRetrieve)
            }

            obj.aroundLatLng?.let { aroundLatLng ->
                output.encodeStringElement(descriptor, 3, aroundLatLng)
            }

            obj.aroundRadius?.let { aroundRadius ->
                output.encodeIntElement(descriptor, 4, aroundRadius)
            }

            obj.filters?.let { filters ->
                output.encodeStringElement(descriptor, 5, filters)
            }

            obj.facetFilters?.let { facetFilters ->
                output.encodeSerializableElement(descriptor, 6, FacetFilter.serializer().list, facetFilters)
            }

            obj.page?.let { page ->
                output.encodeIntElement(descriptor, 7, page)
            }

            obj.hitsPerPage?.let { hitsPerPage ->
                output.encodeIntElement(descriptor, 8, hitsPerPage)
            }

            output.endStructure(descriptor)
        }

        fun serializer(): KSerializer<SearchPayload> = this
    }
}
