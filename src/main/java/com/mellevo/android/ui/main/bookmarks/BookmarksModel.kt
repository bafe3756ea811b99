/*
 * Builds the three job lists for a bookmarks screen: applications, bookmarked jobs and consulted
 * jobs. Each list starts as records holding a job id and a date, sorted newest first, and then
 * passes through getJobs. getJobs fetches the jobs by id and marks whether each one is bookmarked.
 * Bookmark reads and writes go directly to the bookmark service.
 */
package com.mellevo.android.ui.main.bookmarks

import com.mellevo.android.model.Job
import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.model.JobSightsService
import com.mellevo.android.model.ModelError
import com.mellevo.android.model.ProfileService
import com.mellevo.android.ui.BaseModel
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.job.JobApi
import com.mellevo.kommon.client.profile.ProfileApi
import com.mellevo.kommon.log.Log
import org.koin.core.inject

class BookmarksModel : BaseModel(), BookmarksFeature.Model {

    private val log = Log(this)
    private val auth: AuthApi by inject()
    private val job: JobApi by inject()
    private val jobBookmarks: JobBookmarksService by inject()
    private val jobSights: JobSightsService by inject()
    private val profileApi: ProfileApi by inject()
    private val profileService: ProfileService by inject()

    override suspend fun getApplications(): List<Job> {
        // The !! throws if there is no current profile, so this must only be called once a profile
        // exists.
        val applications = profileApi.getJobApplications(profileService.getCurrentProfile()!!.id)
            .sortedByDescending { it.createdDate }
        return getJobs(applications.map { it.jobId })
    }

    override suspend fun getBookmarkedJobs(ignoreCache: Boolean): List<Job> {
        val bookmarks = jobBookmarks.getBookmarks(ignoreCache)
            .sortedByDescending { it.creationDate }
        return getJobs(bookmarks.map { it.jobId } )
    }

    override suspend fun getConsultedJobs(): List<Job> {
        val consultedJobs = jobSights.getJobSights()
            .sortedByDescending { it.sightDate }
        return getJobs(consultedJobs.map { it.jobId })
    }

    /**
     * Output keeps the order of the ids given. Each batch's results are looked up by id, so the
     * caller's newest-first sorting survives. For example, 23 ids make batches of 10, 10 and 3.
     * Ids the API does not return are dropped, and jobs that Job.of rejects with ModelError are
     * logged and skipped.
     */
    suspend fun getJobs(ids: List<String>): List<Job> {
        return ids
            .chunked(10) // Get jobs per batch
            .flatMap { jobIdSublist ->
                // Get a map of job indexed by jobId
                val jobs = job.getJobs(jobIdSublist)
                    .associateBy { it.id }
                // Return job affected to the right jobId
                jobIdSublist.mapNotNull { jobId ->
                    jobs[jobId]
                }
            }
            .mapNotNull {
                try {
                    Job.of(it).apply {
                        // Bookmark state is looked up separately for every converted job.
                        bookmarked = jobBookmarks.isBookmarked(it.id)
                    }
                } catch (e: ModelError) {
                    log.error("Failed to convert job with jobId ${it.id}", e)
                    null
                }
            }
    }

    override suspend fun isBookmarked(jobId: String) = jobBookmarks.isBookmarked(jobId)

    override suspend fun isLoggedIn() = auth.isLoggedIn()

    /**
     * Passing true saves the bookmark and false deletes it.
     */
    override suspend fun setBookmarked(jobId: String, bookmarked: Boolean) {
        if (bookmarked)
            jobBookmarks.saveBookmark(jobId)
        else
            jobBookmarks.deleteBookmark(jobId)
    }

}
