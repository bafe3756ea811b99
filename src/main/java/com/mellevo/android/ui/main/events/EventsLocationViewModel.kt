/*
 * Three location field states: nothing chosen, resolving, or a named place.
 */
package com.mellevo.android.ui.main.events

sealed class EventsLocationViewModel {
    object Empty: EventsLocationViewModel()
    object Loading: EventsLocationViewModel()
    class Location(val displayName: String): EventsLocationViewModel()
}
