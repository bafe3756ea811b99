package com.mellevo.kommon.model.place

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * GeoLocation contains the gps coordinates of a place
 *
 * @property latitude is the latitude of the gps position
 * @property longitude is the longitude of the gps position
 */
@Parcelize
@Serializable
data class GeoLocation(
        @SerialName("lat")
        val latitude: Double,
        @SerialName("lon")
        val longitude: Double
) : Parcelable
