/*
 * Robolectric tests for the Bookmarks tab's three sub-tabs: consulted jobs at 0, bookmarks at 1
 * and applications at 2. Each test seeds state through Koin services, the stub backend or the
 * signed-in profile, builds a BookmarksScreen and compares card titles in order. pull fires the
 * SwipeRefreshLayout listener the way the gesture does, and elsewhere writes through the APIs
 * after a short pause, so the open screen sees the change only when it reloads. The assertions tie
 * the title constants to seed jobs: job-01 is kotlinDev, job-02 marketing, job-04 sales and job-09
 * waiter.
 */
package com.mellevo.android.ui.main.bookmarks

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.model.JobSightsService
import com.mellevo.android.ui.main.MainView
import com.mellevo.android.ui.texts
import com.mellevo.kommon.client.file.FileApi
import com.mellevo.kommon.client.job.JobApi
import com.mellevo.kommon.client.profile.ProfileApi
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.now
import com.mellevo.stubs.server.LocalBackend
import io.ktor.http.ContentType
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get

class BookmarksTabTest : AppTest() {

    private val kotlinDev = "Développeur Kotlin Android"
    private val marketing = "Chargé de marketing digital"
    private val sales = "Commercial terrain"
    private val waiter = "Serveur en brasserie"

    /** Pulls the list down, as the swipe gesture ends. */
    private fun BookmarksScreen.pull() {
        // Guards that this sub-tab allows refreshing at all, since a disabled layout never calls
        // the listener on a real swipe.
        assertTrue(ui.swipeRefresh.isEnabled)
        // The spinner is set first, as the gesture does. The listener is then read from the
        // private mListener field by reflection, because SwipeRefreshLayout offers only a setter
        // for it.
        ui.swipeRefresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(ui.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The screen must clear the spinner itself once the reload ends, on success or failure;
        // awaitList then waits for the new cards.
        waitUntil { !ui.swipeRefresh.isRefreshing }
        awaitList()
    }

    /** What another device does: the profile API holds a new bookmark or application. */
    private fun elsewhere(action: suspend () -> Unit) = runBlocking { Thread.sleep(5); action() }

    /**
     * Uploads a small PDF résumé first, then posts an application that points at it for the
     * signed-in profile, after elsewhere's pause.
     */
    private fun applyElsewhere(jobId: String) = elsewhere {
        val resume = get<FileApi>().uploadFile(ByteReadChannel("CV".toByteArray()), ContentType.Application.Pdf)
        get<JobApi>().postApplication(jobId, "u-camille", "fr_FR", "camille.martin@example.com", "+33612345678", resume, "Bonjour")
    }

    @Test fun consultedListsTheSeenJobsNewestFirstAndStaysSelectedOnRecreation() {
        runBlocking {
            get<JobSightsService>().notifyJobSeen("job-04")
            // The 5 ms pause gives job-01 a later sighting than job-04, so newest first puts
            // kotlinDev before sales.
            Thread.sleep(5)
            get<JobSightsService>().notifyJobSeen("job-01")
        }
        // Sub-tab 0 is the consulted jobs list.
        val screen = BookmarksScreen(this, subTab = 0)
        assertEquals(listOf(kotlinDev, sales), screen.titles)

        // recreate() destroys and rebuilds the activity; the screen's getters then reach the new
        // fragment, and the sub-tab must still be 0.
        screen.controller.recreate()
        screen.awaitList()
        assertEquals(0, screen.ui.tabs.selectedTabPosition)
        assertEquals(listOf(kotlinDev, sales), screen.titles)
    }

    @Test fun bookmarksAreLocalSignedOutAndFromTheProfileSignedInAndPullToRefreshReloadsThem() {
        // Signed out, the list comes from the local store that bookmark filled.
        bookmark("job-04")
        assertEquals(listOf(sales), BookmarksScreen(this).titles)

        // Once signed in, the local job-04 bookmark no longer shows; only the profile's job-02
        // does.
        signIn()
        elsewhere { get<ProfileApi>().postJobBookmark("u-camille", "job-02", Date.now()) }
        val screen = BookmarksScreen(this)
        assertEquals(listOf(marketing), screen.titles)
        // Added after the screen loaded, so it shows only after pull, and as the newer one job-09
        // comes first.
        elsewhere { get<ProfileApi>().postJobBookmark("u-camille", "job-09", Date.now()) }
        screen.pull()
        assertEquals(listOf(waiter, marketing), screen.titles)

        // A card's own bookmark icon unbookmarks its job at once.
        screen.card(1).bookmarkIconView.performClick()
        // Card 1 is marketing, job-02; after the click only job-09 is left on the backend for that
        // profile.
        waitUntil { LocalBackend.bookmarks("u-camille").map { it.jobId } == listOf("job-09") }
        // The card stays in the list, but its icon switches to the off drawable.
        assertEquals(R.drawable.job_icon_bookmark_off, screen.card(1).bookmarkIconView.shownRes)
    }

    @Test fun applicationsListTheJobsAppliedToSignedInAndPullToRefreshReloadsThem() {
        val signedOut = BookmarksScreen(this, subTab = 2)
        // Signed out, the applications sub-tab shows only its empty state.
        assertTrue(signedOut.ui.emptyContent.isShown)
        assertEquals("Les offres auxquelles vous postulez apparaîtront ici.", signedOut.ui.emptyContentDescription.text.toString())

        signIn()
        applyElsewhere("job-04")
        val screen = BookmarksScreen(this, subTab = 2)
        assertEquals(listOf(sales), screen.titles)
        // Applied to later, job-01 lists before job-04 once pulled.
        applyElsewhere("job-01")
        screen.pull()
        assertEquals(listOf(kotlinDev, sales), screen.titles)
    }

    @Test fun aFailedLoadShowsTheErrorAndDropsTheLoader() {
        bookmark("job-04")
        // A failed pull-to-refresh shows the error too, and its spinner stops.
        val loaded = BookmarksScreen(this)
        // Called after the first load succeeded, so only the refresh and the next screen's load
        // run under it.
        LocalBackend.fail("job")
        loaded.pull()
        assertTrue(loaded.main.window.decorView.texts().contains("Une erreur est survenue, veuillez réessayer."))
        // One snackbar shows at a time: closing the first screen lets the new screen's show at once.
        loaded.controller.pause().stop().destroy()
        val screen = BookmarksScreen(this)
        // The failed first load leaves the adapter empty.
        assertEquals(0, screen.ui.recyclerViewAdapter.itemCount)
        assertTrue(screen.main.window.decorView.texts().contains("Une erreur est survenue, veuillez réessayer."))
    }

    @Test fun theEmptyListsSearchButtonSwitchesToTheSearchTab() {
        // Nothing was bookmarked, so the default sub-tab starts empty.
        val screen = BookmarksScreen(this)
        assertTrue(screen.ui.emptyContent.isShown)
        screen.ui.searchButton.performClick()
        // The pager moves asynchronously, and the bottom bar must follow it to Search.
        waitUntil { screen.main.view.viewPager.currentItem == MainView.SEARCH }
        assertEquals(MainView.SEARCH, screen.main.view.bottomNavigation.selectedItemId)
    }
}
