/*
 * Builds display-ready event summaries and looks up event ids near a city. getEvents and
 * getIncomingEvents fetch raw events, keep public ones that have a city and start after now, and
 * pass each to toEventSummary. toEventSummary formats times in the device zone and resolves each
 * job's contract name through getContractName, which fills the shared contracts map from the job
 * API on first use. searchEventIdsAround builds a geo search from the start of the current UTC day
 * and returns the search client's page iterator.
 */
package com.mellevo.android.ui.main.events

import com.mellevo.android.model.Event
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BaseModel
import com.mellevo.kommon.client.algolia.Algolia
import com.mellevo.kommon.client.algolia.PageIterator
import com.mellevo.kommon.client.algolia.model.SearchQuery
import com.mellevo.kommon.client.job.JobApi
import com.mellevo.kommon.client.opsevent.OpsEventApi
import com.mellevo.kommon.client.place.PlaceApi
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.now
import com.mellevo.kommon.date.toZonedDateTime
import com.mellevo.kommon.model.opsevent.Event as KommonEvent
import com.mellevo.kommon.model.place.GeoLocation
import org.koin.core.inject
import org.threeten.bp.ZoneId
import org.threeten.bp.chrono.IsoChronology
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import java.util.Locale

class EventsModel : BaseModel(), EventsFeature.Model {

    private val algolia by inject<Algolia>()
    private val job by inject<JobApi>()
    private val opsEvent by inject<OpsEventApi>()
    private val place by inject<PlaceApi>()

    /**
     * Patterns use the device locale, so month names and time layout follow the user's settings.
     */
    private val shortMonthFormatter = DateTimeFormatter.ofPattern("MMM", Locale.getDefault())
    private val shortDayFormatter = DateTimeFormatter.ofPattern("dd", Locale.getDefault())
    private val timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withChronology(IsoChronology.INSTANCE)

    /**
     * Maps contract id to its short title, or its full title when the short one is null; empty
     * until the first lookup.
     */
    private var contracts = emptyMap<String, String>()

    /**
     * Null when no reverse-geocoding result has a city.
     */
    override suspend fun getCity(latitude: Double, longitude: Double): Location? = place
        .getLocationReverse(latitude, longitude)
        .firstOrNull { it.city != null }
        ?.let { Location.of(it) }

    suspend fun getContractName(contractId: String?): String? = contractId?.run {
        // A fetch that returns no contracts leaves the map empty, so the next lookup fetches
        // again.
        if (contracts.isNotEmpty()) contracts[this]
        else {
            // The list is fetched in French, and the cache is replaced as a whole before the
            // requested id is read from it.
            job.getContracts(locale = "fr_FR").associate { it.id to (it.titleShort ?: it.title) }.also { contracts = it }[this]
        }
    }

    /**
     * An empty id list returns an empty list without calling the API. Events without a thumbnail,
     * non-public events, events without a city and events not starting after now are dropped.
     */
    override suspend fun getEvents(eventIds: List<String>): List<Event> = eventIds
        .takeIf { it.isNotEmpty() }
        ?.run { opsEvent.getEvents(this) }
        ?.filter { it.thumbnailFileId != null }
        ?.map { kommonEvent ->
            kommonEvent.copy(
                thumbnailFileId = kommonEvent.thumbnailFileId!!
            )
        }
        ?.filter { it.isPublic() && it.location.city != null }
        ?.filter { it.scheduleStart.time > Date.now().time } // Keep only incoming events
        ?.map { toEventSummary(it) }
        ?: emptyList()

    /**
     * Unlike getEvents, no thumbnail filter is applied here.
     */
    override suspend fun getIncomingEvents(): List<Event> = opsEvent.getIllustratedIncomingEvents()
        .filter { it.isPublic() && it.location.city != null }
        .filter { it.scheduleStart.time > Date.now().time } // Keep only incoming events
        .map { toEventSummary(it) }

    override suspend fun searchEventIdsAround(city: Location, countPerPage: Int, maxRadius: Int): PageIterator<String> {
        // Requires the location to have coordinates; a null location throws.
        val geoLocation = city.location!!.run { GeoLocation(latitude, longitude) }

        val today: Date = Date.now()

        // Events from the start of the current UTC day onwards
        val startOfDay: Date = Date((today.time / (24*3600*1000L)) * (24*3600*1000L))
        // Epoch milliseconds are truncated to whole days. For example, 100,000,000 ms divides to 1
        // day, gives 86,400,000 ms, and yields the filter "date>=86400" in seconds.
        val filters = "date>=${startOfDay.time/1000}"
        val searchQuery = SearchQuery(null, geoLocation, maxRadius, filters, null)
        return algolia.searchEvents(searchQuery, countPerPage)
    }

    /**
     * Expects location.city to be non-null, which both event getters check before calling this. It
     * suspends because each job's contract name may trigger a fetch.
     */
    suspend fun toEventSummary(kommonEvent: KommonEvent): Event {
        // Both the start and end are converted to the device's zone so that the month, the day and
        // the times read as local.
        val localDateTimeStart = kommonEvent.scheduleStart.toZonedDateTime().withZoneSameInstant(ZoneId.systemDefault())
        val localDateTimeEnd = kommonEvent.scheduleEnd.toZonedDateTime().withZoneSameInstant(ZoneId.systemDefault())
        // stepTimes holds three entries. For example, a start of 10:00 and an end of 12:00 give
        // "10:00", "10:15" and "10:30 - 12:00", shown in the locale's short time style.
        return Event(
            id = kommonEvent.id,
            date = localDateTimeStart.toInstant().toEpochMilli(),
            month = localDateTimeStart.format(shortMonthFormatter).capitalize(),
            day = localDateTimeStart.format(shortDayFormatter),
            type = kommonEvent.type,
            status = kommonEvent.status,
            jobs = kommonEvent.fullJobs
                ?.map { job ->
                    Event.Job(
                        city = job.city,
                        contract = getContractName(job.contract),
                        degree = job.degree,
                        domain = job.domain,
                        name = job.name
                    )
                } ?: emptyList(),
            location = kommonEvent.location.city!!,
            schedule = "${localDateTimeStart.format(timeFormatter)} - ${localDateTimeEnd.format(timeFormatter)}",
            startDateTime = kommonEvent.scheduleStart.time,
            endDateTime = kommonEvent.scheduleEnd.time,
            stepTimes = listOf(
                localDateTimeStart.format(timeFormatter),
                localDateTimeStart.plusMinutes(15L).format(timeFormatter),
                "${localDateTimeStart.plusMinutes(30L).format(timeFormatter)} - ${localDateTimeEnd.format(timeFormatter)}"
            ),
            thumbnail = "https://storage.googleapis.com/example-files/${kommonEvent.thumbnailFileId}"
        )
    }
}
