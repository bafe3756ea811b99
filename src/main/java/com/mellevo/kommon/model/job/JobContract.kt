/*
 * Job contract record that kotlinx.serialization can encode and decode and that Android can pass
 * as a Parcelable.
 */
package com.mellevo.kommon.model.job

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * Duration, id and title have no defaults, so decoding fails when any of them is absent.
 */
@Parcelize
@Serializable
data class JobContract(
    val computedTitle: String? = null,
    val duration: Boolean,
    val id: String,
    val locale: String? = null,
    val order: Int? = null,
    val title: String,
    val titleShort: String? = null
) : Parcelable
