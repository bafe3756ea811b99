/*
 * Tests the bookmark and sign-out work that runs in the background. Bookmarks saved before a
 * log-in are sent to the backend after it, and the remote bookmarks cache refreshes every five
 * minutes. Logout clears the job sights and the cached profile.
 */
package com.mellevo.android.ui.main.bookmarks

import android.content.Intent
import android.os.Looper
import com.mellevo.android.AppTest
import com.mellevo.android.SEED_EMAIL
import com.mellevo.android.SEED_PASSWORD
import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.model.JobSightsService
import com.mellevo.android.model.JobSightsServiceImpl
import com.mellevo.android.model.Profile
import com.mellevo.android.model.ProfileService
import com.mellevo.android.ui.connect.ConnectActivity
import com.mellevo.kommon.cache.getMemoryCache
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.profile.ProfileApi
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.now
import com.mellevo.kommon.files.Path
import com.mellevo.kommon.files.file
import com.mellevo.kommon.files.read
import com.mellevo.stubs.server.LocalBackend
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BackgroundSyncTest : AppTest() {

    @Test fun localBookmarksAreSentAfterLogInAndAFailedOneDoesNotStopTheOthers() {
        // The test expects the send of job-gone to fail while job-01 and job-05 are sent.
        bookmark("job-01", "job-gone", "job-05")
        val connect = Robolectric.buildActivity(ConnectActivity::class.java,
            Intent(app, ConnectActivity::class.java).putExtra("isSignupMode", false)).setup().get()
        connect.view.loginFieldInput.setText(SEED_EMAIL)
        connect.view.passwordFieldInput.setText(SEED_PASSWORD)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the button's 500 ms guard against double taps
        connect.view.connectButton.performClick()

        waitUntil { LocalBackend.bookmarks("u-camille").map { it.jobId }.sorted() == listOf("job-01", "job-05") }
        // The local file then keeps only the bookmark that failed, and the ones sent are removed
        // from it.
        waitUntil { Path.FolderPath().file("JobBookmarks.json").read().let { "job-gone" in it && "job-01" !in it && "job-05" !in it } }
        // The sync ends by dropping the remote cache, so the app's bookmarks are the server's again.
        waitUntil { runBlocking { get<JobBookmarksService>().getBookmarks() }.map { it.jobId }.sorted() == listOf("job-01", "job-05") }
    }

    @Test fun theRemoteBookmarksCacheRefreshesEveryFiveMinutes() {
        signIn()
        val service = get<JobBookmarksService>()
        // The cache is a private field of the service's own class, read by reflection; it is
        // filled some time after sign-in, hence the wait.
        val cache = service.javaClass.getDeclaredField("remoteBookmarksCache").apply { isAccessible = true }
        waitUntil { cache.get(service) != null }
        // Posts a bookmark straight to the backend, past the service, so the cached list does not
        // hold it.
        runBlocking { get<ProfileApi>().postJobBookmark("u-camille", "job-02", Date.now()) }
        assertFalse(runBlocking { service.isBookmarked("job-02") })

        // Advancing the main looper five minutes fires the refresh, after which the service sees
        // the new bookmark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        waitUntil { runBlocking { service.isBookmarked("job-02") } }
    }

    @Test fun logoutClearsTheSightsAndTheCachedProfile() {
        signIn()
        runBlocking {
            get<JobSightsService>().notifyJobSeen("job-01")
            get<ProfileService>().getCurrentProfile()
            assertNotNull(getMemoryCache<Profile>("Profile").getOrNull("DefaultMemoryCacheKey"))
            get<AuthApi>().logout()
            assertTrue(get<JobSightsService>().getJobSights().isEmpty())
            // A new instance reads the sights file, so this shows the file was cleared too, not
            // only the Koin service's memory.
            assertTrue(JobSightsServiceImpl().getJobSights().isEmpty())
        }
        // The profile memory cache under its default key, filled by getCurrentProfile above, is
        // empty after logout.
        assertNull(getMemoryCache<Profile>("Profile").getOrNull("DefaultMemoryCacheKey"))
    }
}
