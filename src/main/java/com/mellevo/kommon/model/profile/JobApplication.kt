/*
 * Holds a job id and its creation date as an immutable value.
 */
package com.mellevo.kommon.model.profile

import android.os.Parcelable
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.OffsetDateSerializer
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * Parcelize generates the Parcelable code, and kotlinx.serialization encodes createdDate through
 * OffsetDateSerializer.
 */
@Parcelize
@Serializable
data class JobApplication(
    val jobId: String,
    @Serializable(with = OffsetDateSerializer::class)
    val createdDate: Date
) : Parcelable
