/*
 * Describes a user's profile that can be serialized and passed in a Parcel, and tells whether
 * onboarding is still needed.
 */
package com.mellevo.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class Profile(
        val id: String,
        var email: String?,
        var mobile: String?,
        var firstName: String?,
        var lastName: String?,
        var birthDate: Long?,
        var birthDateYear: Int?,
        var birthDateMonth: Int?,
        var birthDateDayOfMonth: Int?,
        var location: Location?
) : Parcelable {
    /**
     * True if any of email, first or last name, the three birth-date parts or location is null;
     * mobile and birthDate are not checked, so their absence alone never requires onboarding.
     */
    fun requiresOnboarding(): Boolean = listOf(
            email,
            firstName,
            lastName,
            birthDateYear,
            birthDateMonth,
            birthDateDayOfMonth,
            location
    ).any { it == null }
}
