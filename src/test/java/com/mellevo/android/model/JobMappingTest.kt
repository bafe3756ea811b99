/*
 * Tests Job.of, which maps the API job onto the app's Job, and the round trip of the mapped Job
 * through a Parcel. Relative logos get a storage URL, department codes are parsed to numbers and
 * skills are capitalised. Duration and domain become enums, and the status comes from the job's
 * age. A job missing a required value must raise ModelError.
 */
package com.mellevo.android.model

import android.app.Application
import android.os.Parcel
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.model.job.JobCompany
import com.mellevo.kommon.model.job.JobContract
import com.mellevo.kommon.model.job.JobDomain
import com.mellevo.kommon.model.place.GeoLocation
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.mellevo.kommon.model.job.Job as ApiJob
import com.mellevo.kommon.model.place.Location as ApiLocation

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JobMappingTest {
    /**
     * The extra second puts the date a little more than the given number of whole days back, so
     * the age still counts that many days after the milliseconds the test takes; a negative count
     * gives a future date.
     */
    private fun daysAgo(days: Long) = Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - 1000)

    private val apiJob = ApiJob(
        id = "j1",
        title = "Developer",
        company = JobCompany("c1", "logo.png", "Acme"),
        createdDate = daysAgo(2),
        location = ApiLocation(city = "Lyon", country = "France", departmentShort = "69", geo = GeoLocation(45.7, 4.8)),
        contract = JobContract(duration = true, id = "cdd", title = "Fixed term", titleShort = "CDD"),
        duration = "SIXMONTHS",
        skills = listOf("kotlin"),
        domain = JobDomain("administration")
    )

    @Test
    fun anApiJobMapsToTheAppJobAndThroughAParcel() {
        val job = Job.of(apiJob)
        // A bare file name as logo is appended to the storage base URL, while an absolute URL is
        // kept as it is, as the second test shows.
        assertEquals(Company("c1", "Acme", "https://storage.googleapis.com/example-files/logo.png"), job.company)
        assertEquals(Contract("cdd", "CDD"), job.contract)
        assertEquals(69, job.location!!.departmentCode)
        assertEquals(Location.GeoLocation(45.7, 4.8), job.location!!.location)
        assertEquals(listOf(Job.Status.New, Job.Duration.SIXMONTHS, Job.Domain.Administration, listOf("Kotlin")),
            listOf(job.status, job.duration, job.domain, job.skills))

        val parcel = Parcel.obtain()
        job.writeToParcel(parcel, 0)
        // Rewinds the parcel so that createFromParcel reads from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0)
        assertEquals(job, Job.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun statusFollowsTheJobsAgeAndLogosKeepTheirUrl() {
        val aged = Job.of(apiJob.copy(createdDate = daysAgo(10), company = JobCompany("c1", "https://x.example/l.png", "Acme")))
        assertEquals(10, (aged.status as Job.Status.DaysAgo).days)
        assertEquals("https://x.example/l.png", aged.company.logo)
        assertEquals(Job.Status.Old, Job.of(apiJob.copy(createdDate = daysAgo(30))).status)
        // The edges of each status, and a creation date in the future.
        val edges = listOf(3L, 4L, 29L, -1L).map { Job.of(apiJob.copy(createdDate = daysAgo(it))).status.let { s -> (s as? Job.Status.DaysAgo)?.days ?: s } }
        // DaysAgo is unwrapped to its day count so that ages and status objects compare in one
        // list. Three days and a future date are New, 4 and 29 days keep their count, and 30 days,
        // above, is Old.
        assertEquals(listOf(Job.Status.New, 4, 29, Job.Status.New), edges)
        // "2A" is not a number, so no department code is derived.
        assertNull(Location.of(ApiLocation(country = "France", departmentShort = "2A")).departmentCode)
    }

    @Test
    fun aJobMissingWhatTheAppNeedsIsAModelError() {
        listOf(
            apiJob.copy(title = null),
            apiJob.copy(company = JobCompany(null, null, "Acme")),
            apiJob.copy(duration = "FOREVER"),
            apiJob.copy(domain = JobDomain("unknown"))
        ).forEach {
            // fail throws an AssertionError, which the ModelError catch lets through, so a job
            // that maps fails the test.
            try {
                Job.of(it)
                fail("Mapped $it")
            } catch (e: ModelError) {
            }
        }
    }
}
