/*
 * Shows a paged list of job search results and passes user actions to a presenter built from the
 * fragment's arguments. onViewCreated reads the query, location, contracts and result count,
 * creates the presenter, wires the adapter callbacks, top bar, filters button and a scroll
 * listener, then calls onViewDidLoad. The presenter drives the screen back through the View
 * methods: it appends or clears jobs, updates bookmarks, title and loading state, and opens the
 * filters or job dialogs. Another page is requested when the last visible row nears the end and no
 * load is running, checked on scroll and half a second after each append.
 */
package com.mellevo.android.ui.main.search.result

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mellevo.android.R
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.model.Contract
import com.mellevo.android.model.Job
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BaseFragment
import com.mellevo.android.ui.main.job.JobFragment
import com.mellevo.android.ui.main.search.SearchFragment
import com.mellevo.android.ui.main.search.result.filters.FiltersFragment

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import splitties.toast.longToast

class ResultFragment : BaseFragment(), ResultFeature.View, DialogInterface.OnDismissListener {

    override lateinit var presenter: ResultFeature.Presenter
    private lateinit var view: ResultView

    /**
     * Mirrors the last setLoading value so checkIfWeShouldLoadMore does not ask for another page
     * while one is already being fetched.
     */
    private var isLoading: Boolean = false

    //region BaseFragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        view = ResultView(requireContext())
        return view.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The query and both contract lists must be in the arguments because of the non-null
        // assertions, while location may be absent and stays null.
        val query = arguments!!.getString(ARG_QUERY)!!
        val location = arguments!!.getParcelable<Location>(ARG_LOCATION)
        val selectedContracts = arguments!!.getParcelableArrayList<Contract>(ARG_SELECTED_CONTRACTS)!!.toList()
        val allContracts = arguments!!.getParcelableArrayList<Contract>(ARG_ALL_CONTRACTS)!!.toList()
        // getInt yields 0 when no result count was passed.
        val resultsCount = arguments!!.getInt(ARG_RESULTS_COUNT)
        presenter = ResultPresenter(ResultModel(), this, query, location, selectedContracts, allContracts, resultsCount)

        this.view.recyclerViewAdapter.onJobClicked = presenter::onJobClicked
        this.view.recyclerViewAdapter.onBookmarkIconClicked = presenter::onJobBookmarkIconClicked
        this.view.recyclerViewAdapter.loaderTint = R.color.wizFrozenGreen
        this.view.topBarView.safeOnClick(presenter::onTopBarClicked)
        this.view.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Make the filters button scroll out of the screen.
                // It then becomes a floating button.
                with(this@ResultFragment.view.filtersButton) {
                    // Moves the button by half the scroll distance, so dy 40 shifts it down 20
                    // pixels. The clamp to 0 through the button's height means it is fully hidden
                    // after scrolling down twice its height and slides back as the list scrolls
                    // up.
                    translationY = (translationY + dy / 2f).coerceIn(0f..height.toFloat())
                }

                checkIfWeShouldLoadMore()
            }
        })
        this.view.filtersButton.safeOnClick(presenter::onFiltersButtonClicked)

        presenter.onViewDidLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion

    //region ResultFeature.View
    override fun appendJobs(jobs: List<Job>) {
        view.recyclerViewAdapter.add(jobs)
        // Runs in the presenter's coroutine scope.
        presenter.launch {
            // (When displaying the first jobs)
            // If there are few jobs returned from the API
            // and consequently there is no scrollbar,
            // use this delay to trigger the displaying of more jobs.
            delay(500L)
            checkIfWeShouldLoadMore()
        }
    }

    override fun clearJobs() {
        with(view.recyclerViewAdapter) {
            // The size is read before clearing because notifyItemRangeRemoved needs the number of
            // rows that were removed.
            val size = data.size
            data.clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    override fun exit() {
        (parentFragment as? SearchFragment)?.navigateToForm()
    }

    override fun refreshJob(job: Job) {
        view.recyclerViewAdapter.refresh(job)
    }

    override fun refreshJobs(bookmarkedJobIds: Set<String>) {
        with(view.recyclerViewAdapter) {
            // Each loaded job's bookmarked flag is recomputed from the set, so ids missing from it
            // become unbookmarked, and then every row is rebound.
            data.forEach {
                it.bookmarked = bookmarkedJobIds.contains(it.id)
            }
            notifyItemRangeChanged(0, data.size)
        }
    }

    override fun scrollToTop() {
        view.recyclerView.smoothScrollToPosition(0)
    }

    override fun setLoading(loading: Boolean) {
        isLoading = loading
        view.recyclerViewAdapter.setLoading(loading)
    }

    override fun setTitle(title: String) {
        view.titleTextView.text = title
    }

    override fun setTitleMarqueeEnabled(enabled: Boolean) {
        view.titleTextView.isSelected = enabled
    }

    override fun showNetworkError() {
        longToast(R.string.alert_error_network)
    }

    override fun startFiltersDialogFragment(
        query: String,
        location: Location?,
        radius: Int?,
        selectedContracts: List<Contract>,
        allContracts: List<Contract>,
        resultsCount: Int
    ) {
        val fragment = FiltersFragment().apply {
            arguments = Bundle().apply {
                putString("query", query)
                putParcelable("location", location)
                // A null radius is stored as -1 because a Bundle int cannot hold null.
                putInt("radius", radius ?: -1)
                putParcelableArrayList("selectedContracts", ArrayList(selectedContracts))
                putParcelableArrayList("allContracts", ArrayList(allContracts))
                putInt("resultsCount", resultsCount)
            }
        }

        // The filters fragment is added with a tag but no container view, and
        // commitNowAllowingStateLoss runs the transaction immediately, even after the state has
        // been saved.
        with(childFragmentManager.beginTransaction()) {
            add(fragment, "FiltersFragment")
            commitNowAllowingStateLoss()
        }
    }

    override fun startJobDialogFragment(job: Job) {
        // The job dialog gets the width and height that the activity's content view last measured.
        val contentView = activity!!.findViewById<View>(android.R.id.content)
        val fragment = JobFragment.create(
            job = job,
            width = contentView.measuredWidth,
            height = contentView.measuredHeight
        )
        fragment.showNow(childFragmentManager, "Job")
    }
    //endregion

    //region OnDismissListener
    override fun onDismiss(dialog: DialogInterface?) {
        // Lets the presenter react once the job dialog has closed.
        presenter.onJobDialogDismissed()
    }
    //endregion

    //region Internal methods
    private fun checkIfWeShouldLoadMore() {
        with(view.recyclerView) {
            val adapter = view.recyclerViewAdapter
            with(layoutManager as LinearLayoutManager) {
                // The layout manager must be a LinearLayoutManager. With 20 items the presenter is
                // asked for more once position 17 is visible, unless a load is in progress.
                if (!isLoading && findLastVisibleItemPosition() >= adapter.itemCount - 3) {
                    presenter.onReachedEndOfList()
                }
            }
        }
    }
    //endregion

    companion object {

        /**
         * These keys are the same strings that startFiltersDialogFragment writes into the
         * FiltersFragment arguments.
         */
        private const val ARG_QUERY = "query"
        private const val ARG_LOCATION = "location"
        private const val ARG_SELECTED_CONTRACTS = "selectedContracts"
        private const val ARG_ALL_CONTRACTS = "allContracts"
        private const val ARG_RESULTS_COUNT = "resultsCount"
    }
}
