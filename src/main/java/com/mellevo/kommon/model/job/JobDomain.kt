/*
 * Holds only an optional job domain id, both serializable and parcelable.
 */
package com.mellevo.kommon.model.job

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class JobDomain(
    val id: String? = null
) : Parcelable
