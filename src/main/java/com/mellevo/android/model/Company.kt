/*
 * Parcelable company record with a nullable logo, serialized by Parcelize-generated code.
 */
package com.mellevo.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Company(
    val id: String,
    val name: String,
    val logo: String?
): Parcelable {
    companion object
}
