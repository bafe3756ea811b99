/*
 * Wraps a batch of screen-view events and supplies its own serializer, which the annotation binds
 * to the class so the payload encodes through the companion rather than a generated serializer.
 */
package com.mellevo.kommon.client.analytics.internals.model

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.StringDescriptor
import kotlinx.serialization.withName
import kotlinx.serialization.list

@Serializable(with = CollectPayload.Companion::class)
data class CollectPayload(val events: List<CollectEvent>) {

    // Serialized as a bare list of events; deserialization is not supported.
    companion object : KSerializer<CollectPayload> {
        override val descriptor: SerialDescriptor = StringDescriptor.withName("CollectPayload")

        override fun deserialize(decoder: Decoder): CollectPayload {
            throw UnsupportedOperationException("Deserializer of CollectPayload not implemented")
        }

        override fun patch(decoder: Decoder, old: CollectPayload): CollectPayload {
            // Defers to the interface's default patch behaviour.
            return super.patch(decoder, old)
        }

        override fun serialize(encoder: Encoder, obj: CollectPayload) {
            // Encodes only the events list, so two events come out as a plain two-element array
            // with no enclosing object.
            CollectEvent.serializer().list.serialize(encoder, obj.events)
        }
    }
}
