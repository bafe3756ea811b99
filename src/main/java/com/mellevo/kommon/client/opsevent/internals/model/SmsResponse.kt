/*
 * Decodes a serialized body whose conversation field holds a list of CandidateParticipation.Sms
 * entries.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import com.mellevo.kommon.model.opsevent.CandidateParticipation
import kotlinx.serialization.Serializable

@Serializable
internal data class SmsResponse(
    val conversation: List<CandidateParticipation.Sms>
)
