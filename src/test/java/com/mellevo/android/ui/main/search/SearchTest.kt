/*
 * End-to-end search-tab tests on Robolectric against the stub backend. They cover the form's live
 * count, the city picker and device location, paging and errors in the results list, the filters
 * dialog, and bookmarking from cards while signed in or out. Every test starts with openSearch
 * from SearchScreenTest, drives the views and polls with waitUntil. Private helpers read the
 * latest alert, choose a city in the picker dialog and place the emulated device with permission
 * and providers set.
 */
package com.mellevo.android.ui.main.search

import android.Manifest
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.mellevo.android.R
import com.mellevo.android.ui.main.city.CityDialogFragment
import com.mellevo.android.ui.main.search.result.filters.FiltersFragment
import com.mellevo.android.ui.main.search.result.filters.FiltersView
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.texts
import com.mellevo.android.ui.ui
import com.mellevo.android.ui.withText
import com.mellevo.stubs.server.LocalBackend
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SearchTest : SearchScreenTest() {

    /** The seed's jobs, newest first, as the index ranks them without a place. */
    private val allTitles = listOf(
        "Assistant RH", "Développeur Kotlin Android", "Serveur en brasserie", "Stagiaire développeur web",
        "Développeur mobile iOS", "Alternant comptable", "Stage community manager", "Chargé de marketing digital",
        "Designer UX/UI", "Développeur backend Java", "Data analyst", "Commercial terrain", "Rédacteur web en télétravail"
    )

    /**
     * The cast assumes the latest dialog is an AlertDialog, and it throws a ClassCastException
     * otherwise.
     */
    private fun lastDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Picks the city whose row shows [name] in the picker that [host]'s location field opened. */
    private fun pickCity(host: Fragment, typed: String, name: String) {
        // The picker is a child of the fragment whose location field opened it, so the form and
        // the filters dialog each pass their own host.
        val picker = host.childFragmentManager.findFragmentByTag("CityDialogFragment") as CityDialogFragment
        picker.view.textFieldInput.setText(typed)
        waitUntil { picker.view.suggestionsView.withText(name) != null }
        tap(picker.view.suggestionsView.withText(name)!!)
        // The pick counts as applied only once the picker is removing or detached, which is when
        // the host has received the city.
        waitUntil { picker.isRemoving || !picker.isAdded }
    }

    private fun setDevicePosition(latitude: Double, longitude: Double, enabled: Boolean = true) {
        // The permission is granted even in the disabled case, so that case exercises the provider
        // state and not a refused permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled)
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled)
        // A fix is simulated only when the providers are on, so the disabled case never has a
        // position.
        if (enabled) manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude })
    }

    @Test fun formCountFollowsTheQueryAndTheContractChips() {
        openSearch()
        // The contracts of /api/contracts in French, sorted by name, none checked.
        assertEquals(listOf("Alternance", "CDD", "CDI", "Freelance", "Intérim", "Stage"), form.contractChips.texts())
        assertTrue(form.showResultsButton.isEnabled)
        // "dév" starts a word of four titles: job-01, job-03, job-06 and job-12.
        typeQuery("dév", 4)
        // Of those, job-01 and job-06 are CDI.
        tap(form.contractChips.withText("CDI")!!)
        waitUntil { form.showResultsButton.text == offers(2) }
        assertTrue(form.showResultsButton.isEnabled)
        typeQuery("zzz", 0)
        // With no matching job the button is disabled as well as relabelled.
        assertFalse(form.showResultsButton.isEnabled)
    }

    @Test fun cityPickerSetsTheFormsPlace() {
        openSearch()
        tap(form.locationFieldClickOverlay)
        // A query cut below two letters clears the list, and the search the longer one started doesn't fill it again.
        val picker = search.formFragment!!.childFragmentManager.findFragmentByTag("CityDialogFragment") as CityDialogFragment
        picker.view.textFieldInput.setText("ly")
        picker.view.textFieldInput.setText("l")
        // About two seconds of wall-clock time pass while waitUntil polls, which gives a late
        // answer to the "ly" search time to arrive before the empty list is checked.
        val end = System.currentTimeMillis() + 2_000
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(0, picker.view.suggestionsView.adapter!!.itemCount)
        pickCity(search.formFragment!!, "ly", "Lyon (69), France")
        assertEquals("Lyon (69), France", form.locationFieldInput.text.toString())
        // The remote job-13 has no place, so a place leaves it out of the count.
        waitUntil { form.showResultsButton.text == offers(12) }
        typeQuery("dév", 4)
        // Without a radius every placed job counts, nearest to Lyon first: Lyon, then Paris, then Versailles.
        showResults()
        assertEquals(listOf("Développeur backend Java", "Développeur Kotlin Android", "Développeur mobile iOS", "Stagiaire développeur web"), jobTitles())
        assertTrue(results.titleTextView.text.endsWith(" à Lyon (69), France"))
    }

    @Test fun deviceLocationFindsTheCityByReverseLookup() {
        // These coordinates lie near Lyon, so the reverse lookup must resolve to the Lyon city
        // entry.
        setDevicePosition(45.75, 4.85)
        openSearch()
        tap(form.locationIconButton)
        waitUntil { form.locationFieldInput.text.toString() == "Lyon (69), France" }
        // The icon is shown again once the lookup ends.
        assertEquals(View.VISIBLE, form.locationIconButton.visibility)
    }

    @Test fun locationOffLeadsToTheSettingsThenRetriesOnReturn() {
        setDevicePosition(45.75, 4.85, enabled = false)
        openSearch()
        tap(form.locationIconButton)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.alert_location_disabled), lastDialog().message())
        tap(lastDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Back from the settings with the location on, the lookup runs again.
        setDevicePosition(45.75, 4.85)
        // Pausing and resuming stands in for the trip to the system settings. Idling two seconds
        // in between lets pending main-looper work run, and the resume triggers the retry.
        main.pause()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        main.resume()
        waitUntil { form.locationFieldInput.text.toString() == "Lyon (69), France" }
    }

    @Test fun aFailedReverseLookupShowsTheLocationError() {
        setDevicePosition(45.75, 4.85)
        openSearch()
        // The stub is set to fail the place service before the tap, so only the reverse lookup
        // fails and the field stays empty.
        LocalBackend.fail("place")
        tap(form.locationIconButton)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.alert_location_error), lastDialog().message())
        assertEquals(View.VISIBLE, form.locationIconButton.visibility)
        assertEquals("", form.locationFieldInput.text.toString())
    }

    @Test fun resultsListCardsPageByScrollAndTheTopBarScrollsUp() {
        openSearch()
        showResults()
        assertEquals(allTitles.take(10), jobTitles())
        assertEquals("13 offres", results.titleTextView.text.toString())
        // Card nine is the tenth and last card of the first page. Its texts are listed in view
        // order: age, company, title, contract, place.
        assertEquals(listOf("Il y a 12 j", "Lumen Conseil", "Développeur backend Java", "CDI", "Lyon (69), France"), card(9).root.texts())
        // Reaching the end of the list loads the second and last page.
        waitUntil { jobTitles().size == 13 }
        assertEquals(allTitles, jobTitles())
        assertEquals(listOf("Ancienne", "Plume Éditoriale", "Rédacteur web en télétravail", "Freelance"), card(12).root.texts())
        // Tapping the top bar must scroll the list back to its first item.
        tap(results.topBarView)
        waitUntil { (results.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }
    }

    @Test fun aFailedPageShowsTheNetworkErrorAndReturnsToTheForm() {
        openSearch()
        LocalBackend.fail("algolia")
        tap(form.showResultsButton)
        // The result fragment is first added and then removed when its page fails, so both waits
        // are needed to see the failure path complete.
        waitUntil { search.resultFragment != null }
        waitUntil { search.resultFragment == null }
        assertEquals(app.getString(R.string.alert_error_network), ShadowToast.getTextOfLatestToast())
        assertFalse(search.formFragment!!.isHidden)
    }

    @Test fun filtersDialogCountsAndReloadsTheList() {
        openSearch()
        showResults()
        tap(results.filtersButton)
        val dialog = search.resultFragment!!.childFragmentManager.findFragmentByTag("FiltersFragment") as FiltersFragment
        val filters = dialog.ui<FiltersView>()
        filters.queryFieldInput.setText("dév")
        waitUntil { filters.showResultsButton.text == offers(4) }
        tap(filters.locationFieldClickOverlay)
        pickCity(dialog, "pa", "Paris (75), France")
        assertEquals(View.VISIBLE, filters.radiusSeekBar.visibility)
        // A drag that stops between ticks takes the nearest one: 20 km, which holds Paris and Versailles.
        filters.radiusSeekBar.setProgress(17.4f)
        assertEquals("Rayon : 20 km", filters.radiusSeekBarLabel.text.toString())
        // Three of the four "dév" jobs lie within 20 km of Paris.
        waitUntil { filters.showResultsButton.text == offers(3) }
        tap(filters.contractChips.withText("Stage")!!)
        waitUntil { filters.showResultsButton.text == offers(1) }
        tap(filters.showResultsButton)
        waitUntil { jobTitles() == listOf("Stagiaire développeur web") }
        // The title combines the count, the query, the contract, the radius and the place chosen
        // in the dialog.
        assertEquals("1 offre pour « dév » en Stage à 20 km de Paris (75), France", results.titleTextView.text.toString())
    }

    /**
     * createdFromResId tells which drawable resource the card's icon was built from.
     */
    private fun bookmarkIcon(position: Int) = shadowOf(card(position).bookmarkIconView.drawable).createdFromResId

    @Test fun bookmarkFromACardIsKeptLocallyWhenSignedOut() {
        openSearch()
        showResults()
        assertEquals(R.drawable.job_icon_bookmark_off, bookmarkIcon(1))
        tap(card(1).bookmarkIconView)
        waitUntil { bookmarkIcon(1) == R.drawable.job_icon_bookmark_on }
        // Signed out, the bookmark is written to a JSON file in the app's files directory. The
        // wait lasts until that file exists and names job-01, the second card.
        waitUntil { File(app.filesDir, "JobBookmarks.json").run { exists() && readText().contains("\"job-01\"") } }
    }

    @Test fun bookmarkFromACardGoesToTheProfileWhenSignedIn() {
        signIn()
        openSearch()
        showResults()
        tap(card(1).bookmarkIconView)
        waitUntil { bookmarkIcon(1) == R.drawable.job_icon_bookmark_on }
        // Signed in, the bookmark goes to the profile on the backend, and a second tap removes it
        // there and resets the icon.
        waitUntil { LocalBackend.bookmarks("u-camille").map { it.jobId } == listOf("job-01") }
        tap(card(1).bookmarkIconView)
        waitUntil { bookmarkIcon(1) == R.drawable.job_icon_bookmark_off }
        waitUntil { LocalBackend.bookmarks("u-camille").isEmpty() }
    }
}
