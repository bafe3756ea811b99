/*
 * Serializable recruiter record; id, firstName and lastName have no defaults, so each is required
 * when decoding.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class EventCompanyRecruiter(
    val id: String,
    val firstName: String,
    val lastName: String
)
