/*
 * Checks EventsModel's filtering of events fetched by id, and the Event model's isPublic decision
 * after decoding from JSON. The first test asks for evt-01 to evt-13 plus evt-99 and expects nine
 * ids back in request order, with getIncomingEvents returning the same set in any order. The
 * second builds one minimal event per status and type pair. Only the three listed statuses
 * combined with the six listed lowercase types count as public, and the case must match exactly.
 */
package com.mellevo.android.ui.main.events

import com.mellevo.android.AppTest
import com.mellevo.kommon.model.opsevent.Event
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import org.junit.Assert.assertEquals
import org.junit.Test

class EventsModelTest : AppTest() {

    @Test fun onlyPublicUpcomingEventsWithACityAreKept() = runBlocking {
        // Of the seed's events, evt-05 is private, evt-06 is past, evt-08 is a draft and evt-09 has no city.
        val events = EventsModel().getEvents((1..13).map { "evt-%02d".format(it) } + "evt-99")
        // evt-99 is not in the seed and is dropped without failing the call; the ids come back in
        // the order asked.
        assertEquals(listOf("evt-01", "evt-02", "evt-03", "evt-04", "evt-07", "evt-10", "evt-11", "evt-12", "evt-13"), events.map { it.id })
        assertEquals(events.map { it.id }.sorted(), EventsModel().getIncomingEvents().map { it.id }.sorted())
    }

    @Test fun statusAndTypeDecodeFromTheWireAndDecideWhetherAnEventIsPublic() {
        // With strictMode off, the parser accepts keys the model does not declare, so the minimal
        // JSON below need not match every field.
        val json = Json(JsonConfiguration.Stable.copy(strictMode = false))
        fun isPublic(status: String, type: String) = json.parse(Event.serializer(), """{"id":"e","name":"n","location":{"country":"France"},
            "scheduleStart":"2030-05-01T08:00:00Z","scheduleEnd":"2030-05-01T10:00:00Z","status":"$status","type":"$type"}""").isPublic()
        val types = listOf("cocktail_entrepreneurial", "cocktail_recrutement", "e_job_dating", "job_booster", "job_dating", "ma_coloc_sure")
        for (status in listOf("published", "completed", "cancelled")) for (type in types) assertEquals("$status $type", true, isPublic(status, type))
        for (type in listOf("evenement_prive", "JOB_DATING", "salon")) assertEquals(type, false, isPublic("published", type))
        // Upper-case PUBLISHED fails just as JOB_DATING does: matching is exact.
        for (status in listOf("draft", "archived", "PUBLISHED", "pending")) assertEquals(status, false, isPublic(status, "job_dating"))
    }
}
