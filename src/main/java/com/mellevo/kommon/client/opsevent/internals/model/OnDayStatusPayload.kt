/*
 * Serializable model pairing a required profile id with a value that may be null.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class OnDayStatusPayload(
    val value: String?,
    val profileId: String
)
