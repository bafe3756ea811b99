/*
 * End-to-end checks of the app's HTTP clients against the local backend and its seed data, using
 * clients obtained from Koin. The checks fall into two groups: one for authentication rules and
 * one for the other services. Where it can, each test checks the backend's own records as well as
 * the client's answer.
 */
package com.mellevo.android

import com.mellevo.android.model.JobSightsService
import com.mellevo.kommon.client.account.AccountApi
import com.mellevo.kommon.client.algolia.Algolia
import com.mellevo.kommon.client.algolia.model.SearchFacetFilter
import com.mellevo.kommon.client.algolia.model.SearchFacetFilters
import com.mellevo.kommon.client.algolia.model.SearchQuery
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.file.FileApi
import com.mellevo.kommon.client.opsevent.OpsEventApi
import com.mellevo.kommon.client.place.PlaceApi
import com.mellevo.kommon.client.profile.ProfileApi
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.now
import com.mellevo.kommon.date.of
import com.mellevo.kommon.ktor.client.error.BadResponseException
import com.mellevo.kommon.model.opsevent.EventStatus
import com.mellevo.kommon.model.opsevent.EventType
import com.mellevo.kommon.model.place.GeoLocation
import com.mellevo.kommon.model.place.LocationType
import com.mellevo.stubs.server.LocalBackend
import io.ktor.client.features.ResponseException
import io.ktor.http.ContentType
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.koin.core.get

/**
 * The seed account the tests sign in as; the expected profile values below come from that seed.
 */
private const val EMAIL = "camille.martin@example.com"
private const val PASSWORD = "Mellevo2020!"

/** Sign-in, account and token rules through the app's auth, account and profile clients. */
class AuthBackendTest : ClientsTest() {

    /**
     * Runs block and returns the HTTP status it failed with. The client wraps Ktor's
     * ResponseException in BadResponseException, so the status is read from the cause. If block
     * succeeds, fail throws and the test fails; the 0 only satisfies the Int result type.
     */
    private fun status(block: suspend () -> Unit): Int = try {
        runBlocking { block() }
        fail("expected an HTTP error"); 0
    } catch (e: BadResponseException) {
        (e.cause as ResponseException).response.status.value
    }

    @Test fun loginThenProfile() = runBlocking {
        get<AuthApi>().login(EMAIL, PASSWORD)
        val profile = get<ProfileApi>().getCurrentProfile()
        assertEquals(listOf("u-camille", EMAIL, "Camille", "Martin", "Paris"),
            listOf(profile.id, profile.email, profile.firstName, profile.lastName, profile.location?.city))
        assertTrue(get<AuthApi>().isLoggedIn())
    }

    @Test fun wrongPasswordAndDuplicateSignupAreRefused() {
        // The login screen shows "wrong credentials" for 400 to 403.
        assertTrue(status { get<AuthApi>().login(EMAIL, "wrong") } in 400..403)
        // A refused login leaves the client signed out.
        assertFalse(runBlocking { get<AuthApi>().isLoggedIn() })
        // An upper-cased copy of the email still conflicts with 409, so emails are compared
        // without case, and the backend keeps exactly one such account.
        assertEquals(409, status { get<AccountApi>().signup("C", "M", EMAIL.toUpperCase(), "pw123456", "fr_FR", Date.of(1990, 1, 2)) })
        assertEquals(1, LocalBackend.accounts().count { it.email.equals(EMAIL, true) })
    }

    @Test fun expiredTokenIsRefreshedThenASecond401LogsOut() = runBlocking {
        get<AuthApi>().login(EMAIL, PASSWORD)
        // A job sight is recorded while the session is valid, so the later emptiness check shows
        // that logout cleared it.
        get<JobSightsService>().notifyJobSeen("job-01")
        LocalBackend.expireTokens()
        // The call succeeds although the token has expired, because the client refreshes it.
        assertEquals("u-camille", get<ProfileApi>().getCurrentProfile().id)

        // Tokens issued from now on are expired already, so the refreshed one gets a second 401.
        LocalBackend.tokenLifetimeMillis = 0
        LocalBackend.expireTokens()
        // Both the refresh and the retry end in 401, so the call fails with that status and the
        // client is signed out.
        assertEquals(401, status { get<ProfileApi>().getCurrentProfile() })
        assertFalse(get<AuthApi>().isLoggedIn())
        // The app's logout listener cleared the job sights.
        assertTrue(get<JobSightsService>().getJobSights().isEmpty())
    }

    @Test fun callsThatRefreshAnExpiredTokenAtOnceAllSucceed() = runBlocking {
        get<AuthApi>().login(EMAIL, PASSWORD)
        LocalBackend.expireTokens()
        // Two calls on IO threads meet the expired token at the same time, and both must return
        // the profile, so concurrent refreshes do not break each other.
        val calls = List(2) { async(Dispatchers.IO) { get<ProfileApi>().getCurrentProfile().id } }
        assertEquals(listOf("u-camille", "u-camille"), calls.awaitAll())
        assertTrue(get<AuthApi>().isLoggedIn())
    }
}

/** The other services. */
class ServicesBackendTest : ClientsTest() {

    @Test fun bookmarkSavedListedAndDeleted() = runBlocking {
        get<AuthApi>().login(EMAIL, PASSWORD)
        val profiles = get<ProfileApi>()
        // The bookmark is checked both through the API and in the backend's own store, and is then
        // deleted.
        profiles.postJobBookmark("u-camille", "job-03", Date.now())
        assertEquals(listOf("job-03"), profiles.getJobBookmarks("u-camille").map { it.jobId })
        assertEquals(listOf("job-03"), LocalBackend.bookmarks("u-camille").map { it.jobId })
        profiles.deleteJobBookmark("u-camille", "job-03")
        assertTrue(profiles.getJobBookmarks("u-camille").isEmpty())
    }

    @Test fun algoliaQueryPagesMatchingIds() = runBlocking {
        // One OR group, so a job matches with either contract.
        val contracts = SearchFacetFilter.OrFilter(listOf(SearchFacetFilter.SingleFilter("contract", "cdi"), SearchFacetFilter.SingleFilter("contract", "stage")))
        // "dév" near Paris within 20 km, CDI or internship: job-01 (Paris, CDI) then job-03 (Versailles, internship).
        val query = SearchQuery("dév", GeoLocation(48.85, 2.35), 20000, null, SearchFacetFilters(listOf(contracts)))
        // With a page size of 1 each page holds one id, so the loop reads two pages and each page
        // reports the same total of 2.
        val pages = get<Algolia>().searchJobs(query, 1)
        val ids = mutableListOf<String>()
        while (pages.hasNext()) pages.next().let { assertEquals(2, it.expectedCount); ids += it.data }
        assertEquals(listOf("job-01", "job-03"), ids)
        // countJobs agrees with the total that the paging reported.
        assertEquals(2, get<Algolia>().countJobs(query))
    }

    @Test fun eventsByIds() = runBlocking {
        // Unknown ids are dropped, and the remaining events keep the order in which they were
        // requested.
        val events = get<OpsEventApi>().getEvents(listOf("evt-03", "unknown", "evt-01"))
        assertEquals(listOf("evt-03", "evt-01"), events.map { it.id })
        assertEquals(listOf(EventType.COCKTAIL_RECRUTEMENT, EventType.JOB_DATING), events.map { it.type })
        assertTrue(events.all { it.status == EventStatus.PUBLISHED && it.scheduleStart.time > System.currentTimeMillis() })
    }

    @Test fun citySearchAndReverseLookup() = runBlocking {
        val places = get<PlaceApi>()
        // A two-letter prefix is enough to find exactly one city in the seed.
        assertEquals(listOf("Lyon"), places.getLocation("ly", LocationType.CITY, null).map { it.city })
        // Reverse lookup may return entries without a city; the first entry with one is Versailles
        // for these coordinates.
        assertEquals("Versailles", places.getLocationReverse(48.80, 2.13).first { it.city != null }.city)
    }

    @Test fun threeStepUpload() = runBlocking {
        get<AuthApi>().login(EMAIL, PASSWORD)
        // The accented character takes more than one byte, so the check shows the stored bytes
        // match exactly.
        val bytes = "%PDF-1.4 résumé".toByteArray()
        val fileId = get<FileApi>().uploadFile(ByteReadChannel(bytes), ContentType.Application.Pdf, "pdf", true)
        val stored = LocalBackend.files().single { it.id == fileId }
        // The backend's record shows the upload ended confirmed, the last of the test name's three
        // steps.
        assertTrue(stored.confirmed)
        assertArrayEquals(bytes, stored.bytes)
    }
}
