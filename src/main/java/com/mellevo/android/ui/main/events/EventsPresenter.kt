/*
 * Runs the events screen. On load it fetches incoming events and shows them unless a location has
 * already been set. Once a location comes from the device or from the selector, searchWithLocation
 * shows nearby events plus a paged list of other results. The methods share the location, the
 * stored incoming events, the paging iterator and the search job, so clearing the location can
 * cancel a running search and show the incoming events again. onResume retries the device lookup
 * after the user was sent to settings.
 */
package com.mellevo.android.ui.main.events

import com.mellevo.android.extension.isCancellation
import com.mellevo.android.model.Event
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BasePresenter
import com.mellevo.android.ui.common.LocationProvider
import com.mellevo.kommon.client.algolia.PageIterator
import com.mellevo.kommon.client.algolia.mapAll
import com.mellevo.kommon.log.Log
import com.mellevo.kommon.model.opsevent.EventStatus
import com.mellevo.kommon.model.opsevent.EventType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class EventsPresenter(val model: EventsFeature.Model, val view: EventsFeature.View) : BasePresenter(), EventsFeature.Presenter {

    private val log = Log("EventsPresenter")
    /**
     * Set only when the location lookup sent the user to settings; onResume reads it and clears it
     * before retrying, so the retry happens once.
     */
    private var shouldGetLocationOnResume = false
    private var incomingEvents = emptyList<Event>()
    private var location: Location? = null
    /**
     * Replaced by each search and null until the first search gets this far; onReachedEndOfList
     * reads further pages from it.
     */
    private var otherResultsIterator: PageIterator<Event>? = null
    /**
     * Only the search is tracked; the loading and paging coroutines are never cancelled here.
     */
    private var searchJob: Job? = null

    /** The list and the searches show these event types only. */
    private fun List<Event>.ofShownTypes() = filter { it.type in listOf(EventType.COCKTAIL_RECRUTEMENT, EventType.E_JOB_DATING, EventType.JOB_DATING) }

    override fun onSelected() = model.notifyScreenView()

    override fun onViewDidLoad() {
        view.setLocationState(EventsLocationViewModel.Empty)
        view.setLoading(true)
        launch(CoroutineExceptionHandler { _, throwable ->
            view.setLoading(false)
            if (!throwable.isCancellation) log.error("Failed to get incoming events", throwable)
        }) {
            // The list is kept even when a location is set, so that clearing the location can show
            // it again.
            incomingEvents = model.getIncomingEvents().ofShownTypes()
            // If a location was chosen before this finished, the search owns the list and the
            // loading flag, so both are left alone.
            if (location == null) {
                view.setIncomingEvents(incomingEvents)
                view.setLoading(false)
            }
        }
    }

    override fun onLocationFieldClicked() = view.showLocationSelector()

    override fun onLocalizationButtonClicked() {
        view.setLocationState(EventsLocationViewModel.Loading)
        launch(CoroutineExceptionHandler { _, throwable ->
            if (!throwable.isCancellation) {
                log.error("Failed to get location", throwable)
                view.setLocationState(EventsLocationViewModel.Empty)
                view.showFailedToGetLocationAlert()
            }
        }) {
            val isPermissionGranted = view.ensureLocationPermission()
            if (!isPermissionGranted) {
                view.setLocationState(EventsLocationViewModel.Empty)
                return@launch
            }
            // The catches go from the most specific case to the general one; any other
            // LocationException resets the state without an alert.
            val deviceLocation = try {
                view.getDeviceLocation()
            } catch (exception: LocationProvider.LocationException.UserSentToSettingsException) {
                // The location state is left as Loading here, unlike the other failures, which
                // reset it to Empty: onResume looks again once the user is back.
                shouldGetLocationOnResume = true
                return@launch
            } catch (exception: LocationProvider.LocationException.TimeoutException) {
                view.setLocationState(EventsLocationViewModel.Empty)
                view.showFailedToGetLocationAlert()
                return@launch
            } catch (exception: LocationProvider.LocationException) {
                view.setLocationState(EventsLocationViewModel.Empty)
                return@launch
            }
            // When no city is found, the return leaves the assignment undone, so any earlier
            // location stays in place.
            location = model.getCity(deviceLocation.latitude, deviceLocation.longitude) ?: run {
                view.setLocationState(EventsLocationViewModel.Empty)
                view.showFailedToGetLocationAlert()
                return@launch
            }
            view.setLocationState(EventsLocationViewModel.Location(location!!.longDisplayName))
            searchWithLocation()
        }
    }

    override fun onResume() {
        if (shouldGetLocationOnResume) {
            shouldGetLocationOnResume = false
            onLocalizationButtonClicked()
        }
    }

    override fun onClearLocationButtonClicked() {
        // A search still running must not replace the incoming events later.
        searchJob?.cancel()
        location = null
        view.setLocationState(EventsLocationViewModel.Empty)
        view.setIncomingEvents(incomingEvents)
        view.setLoading(false)
    }

    override fun onLocationSelected(city: Location) {
        location = city
        view.setLocationState(EventsLocationViewModel.Location(city.longDisplayName))
        searchWithLocation()
    }

    override fun onReachedEndOfList() {
        // Without a location the list shows incoming events, which have no further pages.
        if (location == null) return
        // When there is no iterator or no next page, nothing happens and the loading flag is not
        // touched.
        otherResultsIterator?.takeIf { it.hasNext() }?.run {
            // Set before the coroutine starts, so a second scroll event cannot ask for the same page.
            view.setLoading(true)
            launch(CoroutineExceptionHandler { _, throwable ->
                view.setLoading(false)
                if (!throwable.isCancellation) {
                    log.error("Failed to get more results", throwable)
                }
            }) {
                // Pages were already filtered to shown types and stripped of close ids by the
                // mapping in searchWithLocation.
                view.appendSearchResults(next().data)
                view.setLoading(false)
            }
        }
    }

    override fun onEventClicked(event: Event) = when (event.status) {
        EventStatus.CANCELLED -> view.showCancelledEventAlert()
        // The flag is true for the two job dating types and false for a cocktail event.
        EventStatus.COMPLETED -> view.showFullEventAlert(event.type in listOf(EventType.E_JOB_DATING, EventType.JOB_DATING))
        EventStatus.PUBLISHED -> view.showEventView(event)
        else -> error("Unexpected event status: ${event.status}")
    }

    fun searchWithLocation() {
        // Cancels an earlier search so that its results cannot overwrite this one's.
        searchJob?.cancel()
        searchJob = launch(CoroutineExceptionHandler { _, throwable ->
            view.setLoading(false)
            if (!throwable.isCancellation) log.error("Failed run search", throwable)
        }) {
            view.setLoading(true)
            view.clearBeforeSearch()

            val closeEventIdsIterator = model.searchEventIdsAround(location!!, 100, 20000)
            // Only the first page of ids is used; these make up the close events.
            val closeEventIds = closeEventIdsIterator.next().data
            // Runs as a child of the search job, so cancelling searchJob also stops this lookup.
            val eventsDeferred = async(coroutineContext) { model.getEvents(closeEventIds).ofShownTypes() }

            // Every page of this second search has the close ids removed before they are turned
            // into events, so a page can come out shorter or empty.
            val otherResultsIteratorDeferred = async(coroutineContext) {
                model.searchEventIdsAround(location!!, 10, 42000000)
                    .mapAll { ids -> ids.filter { it !in closeEventIds } }
                    .mapAll { ids -> model.getEvents(ids).ofShownTypes() }
            }
            // Stored before its first page is read, so page one below and the later scroll pages
            // come from the same iterator.
            this@EventsPresenter.otherResultsIterator = otherResultsIteratorDeferred.await()
            // Close events are sorted by date, while other results keep their page order.
            val events = eventsDeferred.await().sortedBy { it.date }
            // Only the first page of other results is shown here, and scrolling continues from the
            // second page.
            view.setSearchResults(events, otherResultsIterator!!.next().data)
            view.setLoading(false)
        }
    }

}
