/*
 * Suspending ops-event client contract: fetch illustrated incoming events or events by id, and
 * post a NewParticipation that returns a String.
 */
package com.mellevo.kommon.client.opsevent

import com.mellevo.kommon.client.opsevent.model.NewParticipation
import com.mellevo.kommon.model.opsevent.Event

interface OpsEventApi {

    companion object { }

    suspend fun getIllustratedIncomingEvents(): List<Event>
    suspend fun getEvents(eventIds: List<String>): List<Event>
    suspend fun postParticipation(payload: NewParticipation): String
}
