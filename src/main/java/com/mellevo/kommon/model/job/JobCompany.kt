/*
 * Job company data that can be serialized and parcelled, with all fields optional.
 */
package com.mellevo.kommon.model.job

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class JobCompany(
        val id: String? = null,
        val logo: String? = null,
        val name: String? = null
) : Parcelable
