/*
 * Defines the lifecycle statuses of an event, each tied to a lowercase wire string. The companion
 * serves as both the Parcel CREATOR and the custom KSerializer. Serialization uses the wire
 * string, while Parcels carry the constant's name, so each path must decode with its own matching
 * lookup.
 */
package com.mellevo.kommon.model.opsevent

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.StringDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.withName

@Serializable(with = EventStatus.Companion::class)
enum class EventStatus(val value: String) : Parcelable {
    ARCHIVED("archived"),
    CANCELLED("cancelled"),
    COMPLETED("completed"),
    DRAFT("draft"),
    PUBLISHED("published"),
    UNKNOWN("UNKNOWN");

    companion object : KSerializer<EventStatus> {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventStatus> {
            // valueOf throws if the string read is not one of the constant names.
            override fun createFromParcel(source: Parcel) = EventStatus.valueOf(source.readString())

            override fun newArray(size: Int) = arrayOfNulls<EventStatus?>(size)
        }

        override val descriptor: SerialDescriptor = StringDescriptor.withName(name = "EventStatus")

        // Unmatched (or ambiguous) values fall back to UNKNOWN
        override fun deserialize(decoder: Decoder): EventStatus {
            val stringValue = StringSerializer.deserialize(decoder)
            // Matching is exact and case-sensitive: "published" gives PUBLISHED, but "Published"
            // gives UNKNOWN.
            return EventStatus.values().singleOrNull { it.value == stringValue } ?: UNKNOWN
        }

        override fun serialize(encoder: Encoder, obj: EventStatus) = StringSerializer.serialize(encoder, obj.value)
    }

    override fun describeContents() = 0
    /**
     * Writes the constant name ("PUBLISHED", not "published"), which is what valueOf in CREATOR
     * expects.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(this.name)
}
