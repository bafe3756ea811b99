/*
 * Drives a job search results screen: it builds a localized title from the current filters and
 * result count, runs a paged search through the model and streams its pages into the view. Filter
 * state lives in the presenter's mutable fields, which the filters dialog updates; each real
 * change clears the list, cancels the search held in searchJob and starts a new one. currentQuery
 * is lateinit and only assigned inside a launched search, so onReachedEndOfList needs that
 * assignment to have happened first. Bookmark toggles show at once and are rolled back if the
 * model call fails.
 */
package com.mellevo.android.ui.main.search.result

import com.mellevo.android.R
import com.mellevo.android.extension.isCancellation
import com.mellevo.android.model.Contract
import com.mellevo.android.model.Job
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BasePresenter
import com.mellevo.kommon.client.algolia.PageIterator
import com.mellevo.kommon.log.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import splitties.init.appCtx

class ResultPresenter(
    val model: ResultFeature.Model,
    val view: ResultFeature.View,
    private var query: String,
    private var location: Location?,
    private var selectedContracts: List<Contract>,
    private val allContracts: List<Contract>,
    private var resultsCount: Int
) : BasePresenter(), ResultFeature.Presenter {

    private val log = Log(this)

    lateinit var currentQuery: PageIterator<Job>
    /**
     * Counts jobs appended since the current search started; loadNextPage uses zero here to decide
     * that a failed first page closes the screen.
     */
    private var jobsSentToView = 0
    /**
     * Null means no radius; it starts null and only the filters dialog sets it, so the first title
     * never shows a distance.
     */
    private var radius: Int? = null
    /**
     * The search or page load in flight; new filters cancel it, so no stale page reaches the list.
     */
    private var searchJob: kotlinx.coroutines.Job? = null

    /**
     * Pieces are joined with no separator, so each string resource must carry its own spacing and
     * punctuation.
     */
    private fun buildTitle(): String {
        val strings = mutableListOf<String>()
        // Offers count
        strings.add(
            appCtx.resources.getQuantityString(
                R.plurals.main_search_result_title_offers,
                resultsCount,
                resultsCount
            )
        )
        // Query
        if (query.isNotEmpty()) {
            strings.add(appCtx.resources.getString(R.string.main_search_result_title_query, query))
        }
        // Contracts
        if (selectedContracts.isNotEmpty()) {
            strings.add(
                appCtx.resources.getString(
                    R.string.main_search_result_title_contract_first,
                    selectedContracts.first().name
                )
            )
            // For contracts A, B, C this adds ", B" and the last-contract string adds C; with one
            // or two contracts the range is empty.
            for (i in 1 until selectedContracts.lastIndex) {
                strings.add(", ${selectedContracts[i].name}")
            }
            if (selectedContracts.size > 1) {
                strings.add(
                    appCtx.resources.getString(
                        R.string.main_search_result_title_contract_last,
                        selectedContracts.last().name
                    )
                )
            }
        }
        //Location
        location?.let { location ->
            radius?.let { radius ->
                strings.add(
                    appCtx.resources.getString(
                        R.string.main_search_result_title_location_radius,
                        (radius / 1000),
                        location.longDisplayName
                    )
                )
            } ?: run {
                // With a radius the distance is radius / 1000 in integer division, so 2500 shows
                // as 2; without one only the location name is used.
                strings.add(appCtx.resources.getString(R.string.main_search_result_title_location, location.longDisplayName))
            }
        }

        return strings.joinToString("")
    }

    override fun onFiltersButtonClicked() {
        // The marquee stays off after the dialog closes unless onFiltersDialogResult sees a
        // changed filter and re-enables it.
        view.setTitleMarqueeEnabled(false)
        view.startFiltersDialogFragment(
            query,
            location,
            radius,
            selectedContracts,
            allContracts,
            resultsCount
        )
    }

    override fun onFiltersDialogResult(
        query: String,
        location: Location?,
        radius: Int?,
        selectedContracts: List<Contract>,
        resultsCount: Int
    ) {
        // Any differing field, including resultsCount alone, triggers a full reload; the lists are
        // compared element by element.
        var filtersUpdated = false
        if (this.query != query) {
            filtersUpdated = true
            this.query = query
        }
        if (this.location != location) {
            filtersUpdated = true
            this.location = location
        }
        if (this.radius != radius) {
            filtersUpdated = true
            this.radius = radius
        }
        if (this.selectedContracts != selectedContracts) {
            filtersUpdated = true
            this.selectedContracts = selectedContracts
        }
        if (this.resultsCount != resultsCount) {
            filtersUpdated = true
            this.resultsCount = resultsCount
        }

        if (filtersUpdated) {
            view.setTitle(buildTitle())
            view.clearJobs()
            view.setLoading(true)
            view.setTitleMarqueeEnabled(false)
            // This coroutine is separate from searchJob, so a later filter change does not cancel
            // the marquee re-enable.
            launch {
                delay(2000)
                view.setTitleMarqueeEnabled(true)
            }
            // Cancelling before resetting the counter and relaunching keeps the old search from
            // appending a stale page to the cleared list.
            searchJob?.cancel()
            jobsSentToView = 0
            searchJob = launch {
                currentQuery = model.searchJobs(query, location, radius, selectedContracts)
                loadNextPage()
                view.setLoading(false)
            }
        }
    }

    override fun onJobBookmarkIconClicked(job: Job) {
        launch {
            // The new value flips the model's stored state rather than job.bookmarked, and is
            // shown before the save finishes.
            val newValue = !model.isBookmarked(job.id)
            job.bookmarked = newValue
            view.refreshJob(job)
            try {
                model.setBookmarked(job.id, newValue)
            } catch (t: Throwable) {
                log.error("Failed to set bookmarked to $newValue for job with id ${job.id}", t)
                // On failure the job and its row go back to the previous state.
                job.bookmarked = !newValue
                view.refreshJob(job)
            }
        }
    }

    override fun onJobClicked(job: Job) {
        view.startJobDialogFragment(job)
    }

    override fun onJobDialogDismissed() {
        launch {
            // Reapplies bookmark state from the model so changes made in the job dialog show in
            // the list.
            view.refreshJobs(model.getBookmarkedJobIds())
        }
    }

    override fun onReachedEndOfList() {
        if (currentQuery.hasNext()) {
            // Stored in searchJob so a filter change made during this load cancels it.
            searchJob = launch {
                view.setLoading(true)
                loadNextPage()
                view.setLoading(false)
            }
        }
    }

    override fun onResume() {
        launch {
            view.refreshJobs(model.getBookmarkedJobIds())
        }
    }

    override fun onSelected() {
        model.notifyScreenView("JobSearchResults")
    }

    override fun onTopBarClicked() {
        view.scrollToTop()
    }

    override fun onViewDidLoad() {
        model.notifyScreenView("JobSearchResults")
        view.setTitle(buildTitle())
        view.setLoading(true)
        searchJob = launch {
            // The nested launch is a child of this coroutine, so cancelling searchJob also drops
            // the marquee re-enable.
            delay(appCtx.resources.getInteger(R.integer.slide_duration).toLong())
            launch {
                delay(2000)
                view.setTitleMarqueeEnabled(true)
            }
            currentQuery = model.searchJobs(query, location, radius, selectedContracts)
            loadNextPage()
            view.setLoading(false)
        }
    }

    /**
     * Loads pages until one has jobs or none remain, pausing 500 ms between empty pages; e.g.
     * empty, empty, then 20 jobs makes three requests and appends 20.
     */
    private suspend fun loadNextPage() {
        while (true) {
            // Fetching the page and its jobs' bookmark states is guarded; a failure there ends the
            // loading
            val newJobs = try {
                val page = currentQuery.next()
                for (job in page.data) {
                    job.bookmarked = model.isBookmarked(job.id)
                }
                page
            } catch (t: Throwable) {
                // Cancellation ends loading silently, with no error shown and no exit, and
                // nothing after it runs, so a newer search keeps its loader.
                if (t.isCancellation) {
                    throw t
                }
                log.error("Failed to fetch next page", t)
                view.setLoading(false)
                view.showNetworkError()
                if (jobsSentToView == 0) {
                    view.exit()
                }
                return
            }

            // The count reported by the page replaces the one given at creation, and the title is
            // rebuilt with it.
            if (newJobs.expectedCount != resultsCount) {
                resultsCount = newJobs.expectedCount
                view.setTitle(buildTitle())
            }
            view.appendJobs(newJobs.data)
            // Empty pages are still appended, which leaves the view unchanged and the counter at
            // zero.
            jobsSentToView += newJobs.data.size

            if (newJobs.data.isNotEmpty()) break
            //else if this request did not find results, check if there's a next request.
            if (currentQuery.hasNext().not()) break
            //Wait a little before requesting the next page.
            delay(500)
        }
    }
}
