/*
 * Calls the ops-event HTTP API through an authenticated Ktor client, with the base URL read once
 * from the environment. Event lookup returns results in the order the ids were requested;
 * participation posts to a per-event path and returns the created id.
 */
package com.mellevo.kommon.client.opsevent.internals

import com.mellevo.kommon.client.opsevent.OpsEventApi
import com.mellevo.kommon.client.opsevent.internals.model.EventIdsPayload
import com.mellevo.kommon.client.opsevent.internals.model.EventsResponse
import com.mellevo.kommon.client.opsevent.model.NewParticipation
import com.mellevo.kommon.client.opsevent.model.NewParticipationResponse
import com.mellevo.kommon.ktor.client.KtorClient
import com.mellevo.kommon.ktor.client.auth.AuthTokenService
import com.mellevo.kommon.model.opsevent.Event
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class OpsEventApiImpl(env: OpsEventApiEnv) : OpsEventApi {

    private val baseUrl = env.baseUrl

    /**
     * Built on the first request, so constructing this class creates no client.
     */
    private val http by lazy {
        KtorClient.create(hasAuthentication = true)
    }

    init {
        AuthTokenService()
    }

    override suspend fun getEvents(eventIds: List<String>): List<Event> {
        // Sends no request for an empty id list.
        if (eventIds.isEmpty()) return emptyList()

        // Response events are keyed by id and read back in request order: asking for [b, a, c]
        // when the server returns a and b yields [b, a]; a repeated requested id repeats its
        // event.
        return http.post<EventsResponse>("$baseUrl/api/events/list/by-ids") {
            contentType(ContentType.Application.Json)
            body = EventIdsPayload(eventIds)
        }
            .events
            .associateBy { it.id }
            .let { eventsMap ->
                eventIds.mapNotNull { eventId -> eventsMap[eventId] }
            }
    }

    override suspend fun getIllustratedIncomingEvents(): List<Event> =
        http.get("$baseUrl/api/events/list/incoming-illustrated")

    override suspend fun postParticipation(payload: NewParticipation): String =
        http.post<NewParticipationResponse>(baseUrl + participationPath(payload.eventId)) {
            contentType(ContentType.Application.Json)
            body = payload
        }
            .id

    private companion object {
        fun participationPath(eventId: String) = "/api/candidate/participation/$eventId"
    }

}
