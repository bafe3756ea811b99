/*
 * Defines the view, presenter and model contract for a job-list screen with bookmarks,
 * applications and consulted tabs. Presenter methods take user events such as refresh, tab
 * selection, job clicks and bookmark toggles. Model methods, all suspending, supply the job lists,
 * login state and bookmark state. View methods show lists, progress, empty states and errors, and
 * open search or a job dialog.
 */
package com.mellevo.android.ui.main.bookmarks

import com.mellevo.android.model.Job
import com.mellevo.android.ui.Mvp

interface BookmarksFeature {

    interface View {
        fun setCanRefresh(canRefresh: Boolean)
        fun setLoading(loading: Boolean)
        fun setRefreshing(refreshing: Boolean)

        fun setJobs(jobs: List<Job>)
        /**
         * Redraws jobs already shown, whereas setJobs replaces the list and refreshJob targets one
         * job.
         */
        fun refreshVisibleJobs()
        fun refreshJob(job: Job)

        fun setEmptyContentViewIndex(index: Int)
        fun setEmptyContentViewVisible(visible: Boolean)
        fun setSelectedTabIndex(tabIndex: Int)

        fun navigateToSearch()
        fun startJobDialogFragment(job: Job)
        fun snackError()
    }

    interface Presenter : Mvp.Presenter {
        fun onRefresh()
        fun onSearchButtonClicked()
        fun onBookmarksTabSelected()
        fun onApplicationsTabSelected()
        fun onConsultedTabSelected()

        fun onJobClicked(job: Job)
        fun onJobBookmarkIconClicked(job: Job)
        /**
         * Counterpart to the view's startJobDialogFragment, reporting that the dialog has closed.
         */
        fun onJobDialogDismissed()
    }

    interface Model : Mvp.Model {
        suspend fun isLoggedIn(): Boolean
        suspend fun getBookmarkedJobs(ignoreCache: Boolean): List<Job>
        suspend fun getConsultedJobs(): List<Job>
        suspend fun getApplications(): List<Job>
        suspend fun isBookmarked(jobId: String): Boolean
        suspend fun setBookmarked(jobId: String, bookmarked: Boolean)
    }
}
