/*
 * Serializable model holding a list of Event values under the events key.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import com.mellevo.kommon.model.opsevent.Event
import kotlinx.serialization.Serializable

@Serializable
internal data class EventsResponse(
    val events: List<Event>
)
