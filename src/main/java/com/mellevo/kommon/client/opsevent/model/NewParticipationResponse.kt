/*
 * Serializable response model holding only the id string of a participation.
 */
package com.mellevo.kommon.client.opsevent.model

import kotlinx.serialization.Serializable

@Serializable
data class NewParticipationResponse(val id: String)
