/*
 * Backs the job search results screen by running a paged job search, turning each page of hits
 * into Job objects loaded from the job API, and reading and writing job bookmarks. The services
 * are resolved from Koin on first use without synchronization, so a first use from several threads
 * at once could resolve a service more than once.
 */
package com.mellevo.android.ui.main.search.result

import com.mellevo.android.model.Contract
import com.mellevo.android.model.Job
import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BaseModel
import com.mellevo.android.ui.main.search.buildAlgoliaQuery
import com.mellevo.kommon.client.algolia.Algolia
import com.mellevo.kommon.client.algolia.PageIterator
import com.mellevo.kommon.client.algolia.mapAll
import com.mellevo.kommon.client.job.JobApi
import com.mellevo.kommon.log.Log
import kotlin.LazyThreadSafetyMode

internal class ResultModel : BaseModel(), ResultFeature.Model {
    private val log = Log(this)
    private val algolia: Algolia by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<Algolia>() }
    private val job: JobApi by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<JobApi>() }
    private val jobBookmarks: JobBookmarksService by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<JobBookmarksService>() }

    /**
     * Several bookmarks for the same job collapse into one id in the set.
     */
    override suspend fun getBookmarkedJobIds(): Set<String> = jobBookmarks.getBookmarks().map { it.jobId }.toSet()

    override suspend fun isBookmarked(jobId: String): Boolean = jobBookmarks.isBookmarked(jobId)

    override suspend fun searchJobs(
        query: String,
        location: Location?,
        radius: Int?,
        contracts: List<Contract>
    ): PageIterator<Job> {
        val pageWrapper = algolia.searchJobs(
            buildAlgoliaQuery(query, location, radius, contracts, emptyList()),
            10
        )
        return pageWrapper.mapAll {
            // An empty page skips the job API call entirely.
            if (it.isEmpty()) {
                emptyList()
            } else {
                // Entries that fail conversion are dropped, so a page can hold fewer jobs than the
                // search returned ids.
                job.getJobs(it)
                    .mapNotNull {
                        try {
                            Job.of(it)
                        } catch (t: Throwable) {
                            // Jobs that cannot be converted are logged and skipped
                            log.warn("Failed to convert job with jobId '${it.id}'", t)
                            null
                        }
                    }
            }
        }
    }

    override suspend fun setBookmarked(jobId: String, bookmarked: Boolean) {
        // True saves the bookmark and false deletes it.
        if (bookmarked) {
            jobBookmarks.saveBookmark(jobId)
        } else {
            jobBookmarks.deleteBookmark(jobId)
        }
    }
}
