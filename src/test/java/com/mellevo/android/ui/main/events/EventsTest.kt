/*
 * Robolectric tests for the events tab. They cover the default list of incoming events, a city
 * search with its close and other sections and its paging, and the location button with its
 * permission, settings and city lookup paths. openEventsTab, shownEvents and shownIds are shared
 * with the event and registration tests: openEventsTab sets up MainActivity through an optional
 * controller, selects the tab and waits for the first load. rows flattens the adapter's items,
 * giving events as ids and titles or the empty row as their strings, so a section layout can be
 * asserted as one list. Clearing a search must bring back INCOMING_EVENT_IDS in that exact order.
 */
package com.mellevo.android.ui.main.events

import android.Manifest
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.ui.main.MainActivity
import com.mellevo.android.ui.main.MainView
import com.mellevo.android.ui.main.city.CityDialogFragment
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.ui
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The events shown on the tab are the seed's published, upcoming events of the three shown types that have a city. */
val INCOMING_EVENT_IDS = listOf("evt-01", "evt-02", "evt-10", "evt-11", "evt-03", "evt-12", "evt-04", "evt-13")

/** Opens the main screen on the events tab, as the bottom navigation does. */
fun AppTest.openEventsTab(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java)): EventsFragment {
    // The controller parameter lets a test keep it to pause and resume the activity later; setup()
    // takes the activity to resumed.
    val activity = controller.setup().get()
    activity.view.bottomNavigation.selectedItemId = MainView.EVENTS
    val fragment = activity.adapter.fragments[MainView.EVENTS] as EventsFragment
    // Waits until the adapter stops loading and holds at least one event, so callers never see the
    // loader row alone.
    waitUntil { !fragment.ui.recyclerViewAdapter.isLoading && fragment.shownIds.isNotEmpty() }
    return fragment
}

/** The views the fragment keeps. */
val EventsFragment.ui get() = ui<EventsView>()

/**
 * Keeps only Event items, dropping titles, the empty row and the loader.
 */
val EventsFragment.shownEvents get() = ui.recyclerViewAdapter.data.filterIsInstance<EventAdapter.Item.Event>().map { it.event }
val EventsFragment.shownIds get() = shownEvents.map { it.id }

class EventsTest : AppTest() {

    /**
     * Title and Empty rows map to their strings through app, so expected lists can use the same
     * resources; Loader maps to a plain marker.
     */
    private fun EventsFragment.rows() = ui.recyclerViewAdapter.data.map {
        when (it) {
            is EventAdapter.Item.Event -> it.event.id
            is EventAdapter.Item.Title -> app.getString(it.titleRes)
            EventAdapter.Item.Empty -> app.getString(R.string.main_events_empty)
            EventAdapter.Item.Loader -> "loader"
        }
    }

    /**
     * A search result is ready once loading stops and some non-event row, a title or the empty
     * row, is present. The incoming list has no such row, so this never passes on the list shown
     * before the search.
     */
    private fun EventsFragment.waitForResults() = waitUntil { !ui.recyclerViewAdapter.isLoading && ui.recyclerViewAdapter.data.any { it !is EventAdapter.Item.Event } }

    @Test fun theTabShowsTheIncomingEventsWithTheirBadgeTypeCityAndContracts() {
        val fragment = openEventsTab()
        assertEquals(INCOMING_EVENT_IDS, fragment.shownIds)
        // Every shown event starts after the current time.
        assertTrue(fragment.shownEvents.all { it.startDateTime > System.currentTimeMillis() })

        // evt-01: a Paris job dating in five days, 9:00 to 13:00 Paris time, with a CDI and a CDD job.
        val start = LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(5).atTime(9, 0).atZone(ZoneId.of("Europe/Paris")).withZoneSameInstant(ZoneId.systemDefault())
        // Binding is asynchronous, so the first holder may not exist yet.
        waitUntil { fragment.ui.recyclerView.findViewHolderForAdapterPosition(0) != null }
        val card = (fragment.ui.recyclerView.findViewHolderForAdapterPosition(0) as EventViewHolder).view as EventView
        // The expected day and month come from 9:00 Paris time converted to the system zone, so
        // the check holds in any zone; the month is the locale's short name, capitalized.
        assertEquals(start.format(DateTimeFormatter.ofPattern("dd")), card.day.text.toString())
        assertEquals(start.format(DateTimeFormatter.ofPattern("MMM", Locale.getDefault())).capitalize(), card.month.text.toString())
        assertEquals("Job dating", card.type.text.toString())
        assertEquals("Paris", card.location.text.toString())
        val event = fragment.shownEvents[0]
        assertEquals(event.schedule, card.schedule.text.toString())
        assertEquals("https://storage.googleapis.com/example-files/thumb-evt-01", event.thumbnail)
        assertEquals(listOf("CDI", "CDD"), event.jobs.map { it.contract })
    }

    @Test fun aCityShowsItsCloseEventsFirstThenTheOthersPageByPageAndClearingShowsTheIncomingOnes() {
        val fragment = openEventsTab()
        // Tapping the overlay opens the city picker as a child fragment tagged CityDialogFragment.
        tap(fragment.ui.locationFieldClickOverlay)
        val dialog = fragment.childFragmentManager.findFragmentByTag("CityDialogFragment") as CityDialogFragment
        dialog.view.textFieldInput.setText("Paris")
        // Typing fills the suggestion list; the first row is tapped once it is bound.
        waitUntil { dialog.adapter.recyclerView?.findViewHolderForAdapterPosition(0) != null }
        tap(dialog.adapter.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView)
        fragment.waitForResults()

        assertEquals("Paris (75), France", fragment.ui.locationFieldInput.text.toString())
        // Within 20 km: evt-01 in Paris and evt-04 in Versailles; the private, draft and job booster Paris events stay out.
        // The others follow, nearest first, ten search hits a page: Lille, Nantes, Lyon twice, Bordeaux, then Marseille.
        val firstPage = listOf(app.getString(R.string.main_events_close), "evt-01", "evt-04", app.getString(R.string.main_events_others), "evt-12", "evt-11", "evt-02", "evt-13", "evt-03")
        assertEquals(firstPage, fragment.rows())
        // Scrolling to the last row asks for the next page; the wait ends when evt-10 has arrived
        // and loading has stopped.
        fragment.ui.recyclerView.scrollToPosition(fragment.ui.recyclerViewAdapter.itemCount - 1)
        waitUntil { "evt-10" in fragment.shownIds && !fragment.ui.recyclerViewAdapter.isLoading }
        // The new page is appended after the first one, with no new title row.
        assertEquals(firstPage + "evt-10", fragment.rows())

        // The city is picked again and cleared at once: the incoming events come back, and the search then
        // still running does not replace them later.
        fragment.onCitySelected(dialog.adapter.cities[0])
        fragment.ui.locationClearIcon.performClick()
        assertEquals(INCOMING_EVENT_IDS, fragment.rows())
        // A fixed two seconds of wall-clock time gives a late result from the overtaken search
        // time to land before the list is checked again.
        val end = System.currentTimeMillis() + 2000
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(INCOMING_EVENT_IDS, fragment.rows())
    }

    @Test fun thePositionIsLookedUpAndWithNoCloseEventTheRowSaysSo() {
        // The permission is granted and a GPS fix is set at 43.6, 1.45, so the location button can
        // resolve a position without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.6; longitude = 1.45 })
        val fragment = openEventsTab()
        tap(fragment.ui.locationIconButton)
        // The field fills once the position has been turned into a city.
        waitUntil { fragment.ui.locationFieldInput.text.isNotEmpty() }
        fragment.waitForResults()

        assertEquals("Toulouse (31), France", fragment.ui.locationFieldInput.text.toString())
        // The spinner that replaces the icon must be gone once the search ends.
        assertFalse(fragment.ui.locationIconLoader.visibility == View.VISIBLE)
        // Nothing within 20 km of Toulouse; the others come nearest first: Bordeaux, Marseille, Lyon, Nantes, Versailles, Paris.
        assertEquals(listOf(app.getString(R.string.main_events_empty), app.getString(R.string.main_events_empty_others),
            "evt-03", "evt-10", "evt-02", "evt-13", "evt-11", "evt-04", "evt-01"), fragment.rows())
    }

    @Test fun withTheLocationOffOrNoCityThereTheSpinnerEnds() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        // The controller is kept so the activity can be paused and resumed at the end.
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val fragment = openEventsTab(controller)
        val ui = fragment.ui

        // Location off: the app asks to turn it on; cancelling ends the spinner.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // With both GPS and network providers off, location counts as off.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        tap(ui.locationIconButton)
        // The dialog asking to turn location on shows while the spinner is still running.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ui.locationIconLoader.visibility == View.VISIBLE)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancelling brings the icon button back.
        waitUntil { ui.locationIconButton.visibility == View.VISIBLE }
        assertFalse(ui.locationIconLoader.visibility == View.VISIBLE)

        // In the middle of the Atlantic no city is found: an alert, and the spinner ends.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A real fix with no city nearby ends in the error alert, and the list stays on the
        // incoming events.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.0; longitude = -30.0 })
        tap(ui.locationIconButton)
        waitUntil { ui.locationIconButton.visibility == View.VISIBLE }
        assertFalse(ui.locationIconLoader.visibility == View.VISIBLE)
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.alert_location_error), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(INCOMING_EVENT_IDS, fragment.shownIds)

        // Sent to the settings, the user turns the location on and comes back: the search runs and the spinner ends.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        tap(ui.locationIconButton)
        // The new dialog is the prompt to turn location on, told apart from the error alert held
        // above.
        waitUntil { ShadowDialog.getLatestDialog() != alert }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button starts the location settings screen.
        waitUntil { shadowOf(controller.get()).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).nextStartedActivity.action)
        // Two seconds pass on the main looper while the user is away, and the spinner stays on.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertTrue(ui.locationIconLoader.visibility == View.VISIBLE)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.6; longitude = 1.45 })
        // pause then resume stands for coming back from settings; resuming runs the pending
        // lookup, now with GPS on.
        controller.pause().resume()
        waitUntil { ui.locationFieldInput.text.toString() == "Toulouse (31), France" }
        assertFalse(ui.locationIconLoader.visibility == View.VISIBLE)
    }
}
