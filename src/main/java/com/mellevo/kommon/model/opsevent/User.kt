/*
 * Holds a user's id, roles and optional name, phone and title, passable between Android components
 * and serializable.
 */
package com.mellevo.kommon.model.opsevent

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * Only id and roles are non-null; roles may still be empty.
 */
@Parcelize
@Serializable
data class User(
    val id: String,
    val username: String?,
    val roles: List<String>,
    val firstName: String?,
    val lastName: String?,
    val phone: String?,
    val title: String?
): Parcelable
