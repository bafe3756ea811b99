/*
 * Holds a job id and creation date, with the same fields and serialization as JobApplication.
 */
package com.mellevo.kommon.model.profile

import android.os.Parcelable
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.OffsetDateSerializer
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * Data class equality compares both fields.
 */
@Parcelize
@Serializable
data class JobBookmark(
    val jobId: String,
    @Serializable(with = OffsetDateSerializer::class)
    val createdDate: Date
) : Parcelable
