/*
 * Holds a compact event record that kotlinx.serialization can encode, with the date going through
 * OffsetDateSerializer, and that can be passed between Android components as a Parcelable.
 * writeToParcel and CREATOR must list fields in the same order, because a parcel is read back by
 * position.
 */
package com.mellevo.kommon.model.opsevent

import android.os.Parcel
import android.os.Parcelable
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.OffsetDateSerializer
import com.mellevo.kommon.model.place.Location
import kotlinx.serialization.Serializable

@Serializable
data class LightEvent(
    val id: String,
    val type: EventType,
    val location: Location,
    @Serializable(with = OffsetDateSerializer::class) val date: Date,
    val thumbnailFileId: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        // The enum is stored by constant name and restored with EventType.valueOf, which throws on
        // an unknown name, so renaming a constant breaks reading older parcels.
        writeString(type.name)
        writeParcelable(location, flags)
        writeParcelable(date, flags)
        writeString(thumbnailFileId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LightEvent> {
            override fun createFromParcel(parcel: Parcel) = LightEvent(
                parcel.readString(),
                parcel.readString().let(EventType::valueOf),
                parcel.readParcelable(LightEvent::class.java.classLoader),
                parcel.readParcelable(LightEvent::class.java.classLoader),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<LightEvent>(size)
        }
    }
}
