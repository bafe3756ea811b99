/*
 * Carries one discussion entry (candidate id, creation date, body and optional tasId) that
 * kotlinx.serialization can encode and that can travel through an Android Parcel, whose fields are
 * written and read by hand in one fixed order.
 */
package com.mellevo.kommon.model.opsevent

import android.os.Parcel
import android.os.Parcelable
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.OffsetDateSerializer
import kotlinx.serialization.Serializable

@Serializable
data class Discussion(
    val candidateId: String,
    @Serializable(
        with = OffsetDateSerializer::class
    )
    val dateCreated: Date,
    val body: String,
    val tasId: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Discussion> {
            // Reads in the same order writeToParcel writes; swapping either side silently shifts
            // values between fields.
            override fun createFromParcel(source: Parcel) = Discussion(
                source.readString(),
                source.readParcelable(Discussion::class.java.classLoader),
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Discussion?>(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(candidateId)
        dest.writeParcelable(dateCreated, flags)
        dest.writeString(body)
        dest.writeString(tasId)
    }

    override fun describeContents() = 0
}
