/*
 * Shows jobs under three tabs (consulted, bookmarks, applications) and acts as the passive view of
 * a presenter created in onViewCreated. User actions such as tab switches, item and bookmark icon
 * clicks, pull-to-refresh and the search button go to the presenter. The presenter answers through
 * the BookmarksFeature.View methods to fill the list, switch between list and empty message, show
 * loading and refresh state, and open a job dialog. Tab positions 0, 1 and 2 map to the same three
 * tabs in onResume, the tab listener and setEmptyContentViewIndex. The selected tab is saved in
 * the state bundle and restored, with 1 as the default.
 */
package com.mellevo.android.ui.main.bookmarks

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.mellevo.android.R
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.extension.safeOnSelected
import com.mellevo.android.model.Job
import com.mellevo.android.ui.main.MainActivity
import com.mellevo.android.ui.main.MainActivityFragment
import com.mellevo.android.ui.main.MainView
import com.mellevo.android.ui.main.job.JobFragment
import splitties.resources.color
import splitties.resources.drawable

class BookmarksFragment : MainActivityFragment(), BookmarksFeature.View, DialogInterface.OnDismissListener {

    override lateinit var presenter: BookmarksFeature.Presenter
    /**
     * Shadows Fragment.getView() and is set in onCreateView, so reading it before then throws.
     * Inside onViewCreated the parameter of the same name hides it, hence this.view there.
     */
    private lateinit var view: BookmarksView

    override fun navigateToSearch() {
        (activity as? MainActivity)?.let {
            it.view.bottomNavigation.selectedItemId = MainView.SEARCH
            it.view.viewPager.currentItem = MainView.SEARCH
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = BookmarksView(requireContext())
        return view.root
    }

    /**
     * Forwards the dismissal of a dialog this fragment listens to, so the presenter can react once
     * the job dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        presenter.onJobDialogDismissed()
    }

    override fun onReselected() {
        view.recyclerView.smoothScrollToPosition(0)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        // Reports the current tab on every resume so the presenter reloads it. Any position
        // outside 0..2 throws Error.
        when (view.tabs.selectedTabPosition) {
            0 -> presenter.onConsultedTabSelected()
            1 -> presenter.onBookmarksTabSelected()
            2 -> presenter.onApplicationsTabSelected()
            else -> throw Error()
        }
    }

    /**
     * Super is not called, so only the tab index is written to the bundle.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_SELECTED_TAB_INDEX, view.tabs.selectedTabPosition)
    }

    override fun onSelected() {
        // intentionally left blank
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter = BookmarksPresenter(BookmarksModel(), this)
        // Falls back to 1 (bookmarks) both when there is no saved state and when the key is
        // missing.
        val index = savedInstanceState?.getInt(STATE_SELECTED_TAB_INDEX, 1)
            ?: 1
        // Runs before the tab listener is attached, so restoring the tab does not notify the
        // presenter. onResume reports the tab afterwards.
        setSelectedTabIndex(index)
        this.view.tabs.safeOnSelected { position, reselect: Boolean ->
            if (!reselect) {
                when (position) {
                    0 -> presenter.onConsultedTabSelected()
                    1 -> presenter.onBookmarksTabSelected()
                    2 -> presenter.onApplicationsTabSelected()
                    else -> throw Error()
                }
            }
        }
        this.view.recyclerViewAdapter.onJobClicked = presenter::onJobClicked
        this.view.recyclerViewAdapter.onBookmarkIconClicked = presenter::onJobBookmarkIconClicked
        this.view.swipeRefresh.setOnRefreshListener(presenter::onRefresh)
        this.view.searchButton.safeOnClick(presenter::onSearchButtonClicked)
        // Called last, once every callback is wired.
        presenter.onViewDidLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun refreshJob(job: Job) {
        this.view.recyclerViewAdapter.refresh(job)
    }

    override fun refreshVisibleJobs() {
        val layoutManager = view.recyclerView.layoutManager as LinearLayoutManager
        val start = layoutManager.findFirstVisibleItemPosition()
        val end = layoutManager.findLastVisibleItemPosition()
        // Rebinds only the rows on screen. For example, first 3 and last 7 give a count of 5
        // starting at 3.
        view.recyclerViewAdapter.notifyItemRangeChanged(start, end - start + 1)
    }

    override fun setCanRefresh(canRefresh: Boolean) {
        this.view.swipeRefresh.isEnabled = canRefresh
    }

    override fun setEmptyContentViewIndex(index: Int) {
        view.emptyContentDescription.text = when (index) {
            0 -> context!!.resources.getString(R.string.main_bookmarks_consulted_empty_description)
            1 -> context!!.resources.getText(R.string.main_bookmarks_bookmarks_empty_description).let {
                val builder = SpannableString.valueOf(it)
                // Replace the styled part of the text with the bookmark icon
                val fontSpanRange = builder.getSpans(0, builder.length, StyleSpan::class.java).single().let { span ->
                    val start = builder.getSpanStart(span)
                    // Span end is exclusive, so a span from 10 to 15 gives first 10 and last 15.
                    // The image then covers characters 10 to 14.
                    IntRange(start, builder.getSpanEnd(span))
                }
                requireContext().let { context ->
                    context.drawable(R.drawable.bookmark_primary)!!.apply {
                        // 18 density-independent pixels in pixels; at density 2.0 the icon is 36
                        // by 36.
                        val width = (context.resources.displayMetrics.density * 18).toInt()
                        val height = (18 * context.resources.displayMetrics.density).toInt()
                        bounds = Rect(0, 0, width, height)
                        setTint(requireContext().color(R.color.wizParma))
                        builder.setSpan(
                            ImageSpan(this),
                            fontSpanRange.first,
                            fontSpanRange.last,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                builder
            }
            2 -> context!!.resources.getString(R.string.main_bookmarks_applications_empty_description)
            else -> error("Invalid index: $index")
        }
    }

    override fun setEmptyContentViewVisible(visible: Boolean) {
        // The empty message and the list are never shown at the same time.
        view.emptyContent.isVisible = visible
        view.swipeRefresh.isGone = visible
    }

    override fun setJobs(jobs: List<Job>) {
        view.recyclerViewAdapter.apply {
            // Count is taken before clearing so the removal notice covers all old rows before the
            // new jobs are added.
            val count = data.size
            data.clear()
            notifyItemRangeRemoved(0, count)
            add(jobs)
        }
    }

    override fun setLoading(loading: Boolean) {
        view.recyclerViewAdapter.setLoading(loading)
    }

    override fun setRefreshing(refreshing: Boolean) {
        view.swipeRefresh.isRefreshing = refreshing
    }

    override fun setSelectedTabIndex(tabIndex: Int) {
        val tab = view.tabs.getTabAt(tabIndex)
        view.tabs.selectTab(tab, true)
    }

    override fun snackError() {
        // Uses super.getView() because the view property holds the custom layout. Does nothing
        // once the fragment has no view.
        super.getView()?.apply {
            Snackbar.make(this, context.resources.getText(R.string.global_snack_error), Snackbar.LENGTH_LONG)
                .apply {
                    // Maximum elevation draws the snackbar above every sibling view.
                    view.elevation = Float.MAX_VALUE
                }
                .show()
        }
    }

    override fun startJobDialogFragment(job: Job) {
        activity!!.apply {
            // The measured size of the activity content is passed to JobFragment.create. showNow
            // adds the dialog immediately to the child fragment manager.
            val width = findViewById<View>(android.R.id.content).measuredWidth
            val height = findViewById<View>(android.R.id.content).measuredHeight
            JobFragment.create(job, width, height).showNow(childFragmentManager, TAG_JOB_FRAGMENT)
        }
    }

    companion object {
        /**
         * Bundle key for the selected tab index.
         */
        private const val STATE_SELECTED_TAB_INDEX = "currentTab"
        /**
         * Fragment tag of the job dialog.
         */
        private const val TAG_JOB_FRAGMENT = "Job"
    }
}
