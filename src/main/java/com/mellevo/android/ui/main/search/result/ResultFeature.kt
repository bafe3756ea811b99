/*
 * Declares the MVP contract for the search result screen. The presenter receives user events and
 * asks the model for a paged job search and bookmark state. It then drives the view to append,
 * refresh or clear job rows, toggle loading and open the filter or job dialogs. The filters dialog
 * passes its query, location, radius and contracts back through onFiltersDialogResult.
 */
package com.mellevo.android.ui.main.search.result

import com.mellevo.android.model.Contract
import com.mellevo.android.model.Job
import com.mellevo.android.model.Location
import com.mellevo.android.ui.Mvp
import com.mellevo.kommon.client.algolia.PageIterator

interface ResultFeature {
    interface View {
        fun setTitle(title: String)
        fun setTitleMarqueeEnabled(enabled: Boolean)
        fun showNetworkError()
        fun startFiltersDialogFragment(query: String, location: Location?, radius: Int?, selectedContracts: List<Contract>, allContracts: List<Contract>, resultsCount: Int)
        fun refreshJobs(bookmarkedJobIds: Set<String>)
        fun appendJobs(jobs: List<Job>)
        fun clearJobs()
        fun setLoading(loading: Boolean)
        fun startJobDialogFragment(job: Job)
        fun refreshJob(job: Job)
        fun scrollToTop()
        fun exit()
    }

    interface Presenter : Mvp.Presenter {
        fun onSelected()
        fun onTopBarClicked()
        fun onFiltersButtonClicked()
        fun onReachedEndOfList()
        fun onFiltersDialogResult(query: String, location: Location?, radius: Int?, selectedContracts: List<Contract>, resultsCount: Int)
        fun onJobClicked(job: Job)
        fun onJobDialogDismissed()
        fun onJobBookmarkIconClicked(job: Job)
    }

    interface Model : Mvp.Model {
        /**
         * Returns a PageIterator rather than a list, so results can be fetched page by page
         * instead of all at once.
         */
        suspend fun searchJobs(query: String, location: Location?, radius: Int?, contracts: List<Contract>): PageIterator<Job>
        suspend fun setBookmarked(jobId: String, bookmarked: Boolean)
        suspend fun getBookmarkedJobIds(): Set<String>
        suspend fun isBookmarked(jobId: String): Boolean
    }

}
