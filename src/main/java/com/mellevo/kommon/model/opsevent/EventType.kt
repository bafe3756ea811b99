/*
 * Lists the kinds of event, each tied to a wire string. As with the status enum, the companion is
 * both Parcel CREATOR and KSerializer. JSON uses the value string while Parcels use the constant
 * name, and the two can differ beyond case.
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

@Serializable(with = EventType.Companion::class)
enum class EventType(val value: String) : Parcelable {
    /**
     * The constant name and its value are spelled differently, so Parcels carry
     * "COCKTAIL_ENTREPREUNARIAL" while serialization emits "cocktail_entrepreneurial"; changing
     * either spelling changes only one format.
     */
    COCKTAIL_ENTREPREUNARIAL("cocktail_entrepreneurial"),
    COCKTAIL_RECRUTEMENT("cocktail_recrutement"),
    E_JOB_DATING("e_job_dating"),
    EVENEMENT_PRIVE("evenement_prive"),
    JOB_BOOSTER("job_booster"),
    JOB_DATING("job_dating"),
    MA_COLOC_SURE("ma_coloc_sure"),
    UNKNOWN("UNKNOWN");

    companion object : KSerializer<EventType> {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventType> {
            override fun createFromParcel(source: Parcel) = EventType.valueOf(source.readString())
            override fun newArray(size: Int) = arrayOfNulls<EventType?>(size)
        }

        override val descriptor: SerialDescriptor = StringDescriptor.withName(name = "EventType")
        // Unmatched (or ambiguous) values fall back to UNKNOWN
        override fun deserialize(decoder: Decoder): EventType {
            val stringValue = StringSerializer.deserialize(decoder)
            // An unknown type such as "afterwork" decodes to UNKNOWN; serializing UNKNOWN writes
            // "UNKNOWN", which reads back as UNKNOWN.
            return EventType.values().singleOrNull { it.value == stringValue } ?: UNKNOWN
        }

        override fun serialize(encoder: Encoder, obj: EventType) = StringSerializer.serialize(encoder, obj.value)
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(this.name)
}
