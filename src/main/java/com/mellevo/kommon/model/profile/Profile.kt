/*
 * Carries a profile record as an immutable value that Android can pass through Parcelable and
 * kotlinx.serialization can encode and decode.
 */
package com.mellevo.kommon.model.profile

import android.os.Parcelable
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.OffsetDateSerializer
import com.mellevo.kommon.model.place.Location
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * Only id is required, and every other field defaults to null, so decoding accepts input that
 * leaves them out. Both Date fields go through OffsetDateSerializer.
 */
@Parcelize
@Serializable
data class Profile(
    val id: String,
    val email: String? = null,
    val mobile: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    @Serializable(with = OffsetDateSerializer::class)
    val dateBirthday: Date? = null,
    val location: Location? = null,
    val onboardingFinished: Boolean? = null,
    @Serializable(with = OffsetDateSerializer::class)
    val firstConnectionFinishedDate: Date? = null
) : Parcelable
