/*
 * Lists the on-day statuses, each tied to a string, and makes the enum's companion its own
 * serializer, so the serialized form holds that string and not the constant name.
 */
package com.mellevo.kommon.model.opsevent

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.StringDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.withName

@Parcelize
@Serializable(with = OnDayStatus.Companion::class)
enum class OnDayStatus(val value: String) : Parcelable {
    LATE("late"),
    CANCELLED("cancelled")
    ;

    companion object : KSerializer<OnDayStatus> {

        override val descriptor: SerialDescriptor = StringDescriptor.withName("LightParticipation.OnDayStatus")

        override fun deserialize(decoder: Decoder): OnDayStatus {
            val value = StringSerializer.deserialize(decoder)
            // singleOrNull gives null when no entry matches, so an unknown string such as "early"
            // throws IllegalStateException through error.
            return values().singleOrNull { it.value == value }
                ?: error("Unexpected value for LightParticipation.OnDayStatus: $value")
        }

        /**
         * Writes the string, so CANCELLED becomes "cancelled", the value deserialize matches.
         */
        override fun serialize(encoder: Encoder, obj: OnDayStatus) = StringSerializer.serialize(encoder, obj.value)
    }
}
