/*
 * Encodes a Date as its UTC ISO offset string and decodes with Date.parse, so the millisecond
 * value survives a round trip.
 */
package com.mellevo.kommon.date

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.internal.StringDescriptor
import kotlinx.serialization.withName

object OffsetDateSerializer : KSerializer<Date> {

    override val descriptor: SerialDescriptor =
        StringDescriptor.withName("OffsetDateSerializer")

    override fun serialize(encoder: Encoder, obj: Date) {
        encoder.encodeString(obj.format())
    }

    /**
     * The source offset is not kept, and a malformed string throws here.
     */
    override fun deserialize(decoder: Decoder): Date {
        return Date.parse(decoder.decodeString())
    }
}
