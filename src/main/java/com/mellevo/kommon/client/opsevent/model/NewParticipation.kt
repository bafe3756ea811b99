/*
 * Holds a candidate's contact details, source platform, UTM fields and optional birthday, profile,
 * resume and consent values as a serializable payload.
 */
package com.mellevo.kommon.client.opsevent.model

import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.OffsetDateSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Encoding leaves out eventId, but building one without passing eventId throws, so every caller
 * must supply it; birthday is encoded through OffsetDateSerializer.
 */
@Serializable
data class NewParticipation(

    val firstName: String,

    val lastName: String,

    val mail: String,

    val phone: String,

    val sourcePlatform: String,

    val utmCampaign: String,
    val utmMedium: String,
    val utmSource: String,

    @Serializable(with = OffsetDateSerializer::class)
    val birthday: Date? = null,
    val profileId: String? = null,
    val resumeFileId: String? = null,
    val rightsConsent: Boolean? = null,

    // Never serialized; decoding a NewParticipation therefore always fails here.
    @Transient
    val eventId: String = error("Missing eventId")
)
