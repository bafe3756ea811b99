/*
 * Checks that JobSightsServiceImpl keeps one sight per job, newest first and at most a hundred,
 * and that a new instance reads them back from storage.
 */
package com.mellevo.android.model

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JobSightsServiceImplTest {

    @Test
    fun sightsKeepOnePerJobNewestFirstAndAtMostAHundred() = runBlocking {
        val service = JobSightsServiceImpl()
        (1..101).forEach {
            service.notifyJobSeen("job-$it")
            // Two milliseconds apart give each sight its own date, so the newest-first order is
            // fixed.
            Thread.sleep(2)
        }
        service.notifyJobSeen("job-50")

        // A fresh service reads what JobSights.json holds.
        val sights = JobSightsServiceImpl().getJobSights().sortedByDescending { it.sightDate }.map { it.jobId }
        // There are 101 distinct jobs and job-50 is seen twice, so the oldest, job-1, is dropped
        // to keep 100.
        assertEquals(100, sights.size)
        assertEquals(listOf("job-50", "job-101", "job-100"), sights.take(3))
        assertEquals(listOf("job-3", "job-2"), sights.takeLast(2))
        assertEquals(1, sights.count { it == "job-50" })
    }
}
