/*
 * Serializable wrapper that carries a required list of event ids under the eventIds key.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class EventIdsPayload(
    val eventIds: List<String>
)
