/*
 * A candidate's participation in an event: IDs, optional contact details, status, consent flags
 * and the latest on-day status. It can be passed in Android parcels and serialized with kotlinx.
 */
package com.mellevo.kommon.model.opsevent

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * Every nullable field may be null; lastOnDayStatus, when present, is serialized by OnDayStatus's
 * companion as its lowercase string.
 */
@Parcelize
@Serializable
data class LightParticipation(
    val candidateId: String,
    val eventId: String,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phone: String?,
    @Serializable(with = CandidateParticipation.ParticipationStatus.Companion::class)
    val status: CandidateParticipation.ParticipationStatus,
    val rightsConsent: Boolean?,
    val imageConsent: Boolean?,
    val consentImageFileId: String?,
    @Serializable(with = OnDayStatus.Companion::class)
    val lastOnDayStatus: OnDayStatus?
) : Parcelable
