/*
 * Declares the contract between the events screen's model, presenter and view. The presenter
 * receives user actions and end-of-list signals, calls the suspending model functions for data,
 * and pushes results and location states back through View.
 */
package com.mellevo.android.ui.main.events

import com.mellevo.android.model.Event
import com.mellevo.android.model.Location
import com.mellevo.android.ui.Mvp
import com.mellevo.kommon.client.algolia.PageIterator

interface EventsFeature {
    interface Model: Mvp.Model {
        suspend fun getIncomingEvents(): List<Event>
        suspend fun getEvents(eventIds: List<String>): List<Event>
        /**
         * Yields event ids only, a page of countPerPage at a time; the events themselves come from
         * getEvents.
         */
        suspend fun searchEventIdsAround(city: Location, countPerPage: Int, maxRadius: Int): PageIterator<String>
        suspend fun getCity(latitude: Double, longitude: Double): Location?
    }

    interface Presenter: Mvp.Presenter {
        fun onSelected()
        fun onClearLocationButtonClicked()
        fun onLocalizationButtonClicked()
        fun onLocationFieldClicked()
        fun onLocationSelected(city: Location)
        fun onEventClicked(event: Event)
        fun onReachedEndOfList()
    }

    interface View {
        fun setLoading(loading: Boolean)
        fun setIncomingEvents(events: List<Event>)
        fun clearBeforeSearch()
        /**
         * First results arrive split into close and other events, while appendSearchResults
         * carries only others.
         */
        fun setSearchResults(close: List<Event>, others: List<Event>)
        fun appendSearchResults(others: List<Event>)
        fun setLocationState(state: EventsLocationViewModel)
        fun showLocationSelector()
        suspend fun ensureLocationPermission(): Boolean
        suspend fun getDeviceLocation(): Location.GeoLocation
        fun showEventView(event: Event)
        fun showCancelledEventAlert()
        fun showFullEventAlert(isJobDating: Boolean)
        fun showFailedToGetLocationAlert()
    }
}
