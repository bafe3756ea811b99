/*
 * Presenter for a three-tab job list: Consulted, Bookmarks and Applications. Selecting a tab
 * cancels running work, clears the view and launches a coroutine that fetches that tab's jobs from
 * the model and pushes them to the view. currentTabIndex is written on tab selection and read by
 * onRefresh to choose which list to reload. Bookmark toggles update the row first and revert it if
 * the model call fails. Errors other than cancellation show a snackbar and are logged.
 */
package com.mellevo.android.ui.main.bookmarks

import com.mellevo.android.extension.isCancellation
import com.mellevo.android.extension.withMinimumDuration
import com.mellevo.android.model.Job
import com.mellevo.android.ui.BasePresenter
import com.mellevo.kommon.log.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BookmarksPresenter(private val model: BookmarksFeature.Model, private val view: BookmarksFeature.View) : BasePresenter(), BookmarksFeature.Presenter {

    private val log = Log(this)

    /**
     * Starts at 1, the tab the fragment shows by default.
     */
    private var currentTabIndex = 1

    override fun onViewDidLoad() {
    }

    override fun onSearchButtonClicked() {
        launch {
            delay(200L)
            view.navigateToSearch()
        }
    }

    override fun onConsultedTabSelected() = onTabSelected(0) {
        model.getConsultedJobs()
    }

    override fun onBookmarksTabSelected() = onTabSelected(1) {
        model.getBookmarkedJobs(ignoreCache = false)
    }

    override fun onApplicationsTabSelected() = onTabSelected(2) {
        if (model.isLoggedIn()) {
            model.getApplications()
        } else {
            // Logged-out users get an empty list without a model call, so the empty-content view
            // is shown.
            emptyList()
        }
    }

    override fun onJobClicked(job: Job) {
        view.startJobDialogFragment(job)
    }

    override fun onJobBookmarkIconClicked(job: Job) {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            if (!throwable.isCancellation) {
                view.snackError()
                log.error("Failed to change bookmark state: ${throwable.message}", throwable)
            }
        }
        // The handler catches failures outside the inner try, such as isBookmarked throwing.
        launch(exceptionHandler) {
            // The old state comes from the model, not from job.bookmarked. For example, if it
            // returns false, the row shows bookmarked at once and goes back to unbookmarked if
            // setBookmarked throws.
            val oldBookmarkedValue = model.isBookmarked(job.id)
            job.apply { bookmarked = !oldBookmarkedValue }
            view.refreshJob(job)
            try {
                model.setBookmarked(job.id, bookmarked = !oldBookmarkedValue)
            } catch (e: Throwable) {
                log.error("Failed to set bookmarked to ${!oldBookmarkedValue} for job with id ${job.id}", e)
                job.apply { bookmarked = oldBookmarkedValue }
                view.refreshJob(job)
            }
        }
    }

    override fun onJobDialogDismissed() {
        view.refreshVisibleJobs()
    }

    override fun onRefresh() {
        // No fetch is made, so the spinner is stopped at once.
        if (currentTabIndex == 0) { // The consulted list can't be refreshed
            view.setRefreshing(false)
            return
        }
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            if (!throwable.isCancellation) {
                view.snackError()
                view.setRefreshing(false)
                log.error("Failed to load jobs: ${throwable.message}", throwable)
            }
        }
        launch(exceptionHandler) {
            val jobs = withMinimumDuration(500L) {
                // Any index other than 1 reloads applications. ignoreCache is true here, unlike on
                // tab selection, so bookmarks are fetched fresh.
                if (currentTabIndex == 1) model.getBookmarkedJobs(ignoreCache = true) else model.getApplications()
            }
            view.setJobs(jobs)
            delay(100L)
            view.setRefreshing(false)
            view.setEmptyContentViewVisible(jobs.isEmpty())
        }
    }

    fun onTabSelected(tabIndex: Int, getJobs: suspend CoroutineScope.() -> List<Job>) {
        val canRefresh = when (tabIndex) {
            0 -> false // Consulted
            1 -> true // Bookmarks
            2 -> true // Applications
            else -> true
        }
        // Cancels every child of the presenter's scope, including a pending search navigation or
        // bookmark toggle. A slower fetch from the previous tab therefore cannot overwrite this
        // tab's list.
        coroutineContext.cancelChildren()
        currentTabIndex = tabIndex
        // Refresh stays off while loading. It is turned on only for refreshable tabs that return
        // jobs, so a Bookmarks tab with zero jobs has no pull-to-refresh.
        view.setCanRefresh(false)
        view.setEmptyContentViewVisible(false)
        view.setJobs(emptyList())
        view.setLoading(true)
        view.setEmptyContentViewIndex(currentTabIndex)
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            if (!throwable.isCancellation) {
                view.snackError()
                view.setLoading(false)
                log.error("Failed to load jobs: ${throwable.message}", throwable)
            }
        }
        launch(exceptionHandler) {
            val jobs = withMinimumDuration(500L, getJobs)
            view.setJobs(jobs)
            view.setLoading(false)
            view.setEmptyContentViewVisible(jobs.isEmpty())
            view.setCanRefresh(canRefresh && jobs.isNotEmpty())
        }
        // Screen-view name for the model. Any index outside 0..2 throws Error.
        val tabName = when (currentTabIndex) {
            0 -> "Consulted"
            1 -> "Bookmarked"
            2 -> "Applied"
            else -> throw Error()
        }
        model.notifyScreenView("Bookmarks-$tabName")
    }
}
