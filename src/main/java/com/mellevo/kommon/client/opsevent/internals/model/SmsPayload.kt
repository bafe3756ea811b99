/*
 * Serializable model pairing a body string with a profile id, both required and non-null.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class SmsPayload(
    val body: String,
    val profileId: String
)
