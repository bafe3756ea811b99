/*
 * Base class for search-tab UI tests. It builds MainActivity through Robolectric, reaches the
 * search fragment's form and result views through getters, and offers helpers that act on the UI
 * and then waitUntil the asynchronous count or list has settled. openSearch must run first in
 * every test, because main is lateinit and every getter reads it.
 */
package com.mellevo.android.ui.main.search

import android.view.View
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.ui.common.view.recycler.job.JobView
import com.mellevo.android.ui.common.view.recycler.job.JobViewHolder
import com.mellevo.android.ui.main.MainActivity
import com.mellevo.android.ui.main.MainView
import com.mellevo.android.ui.main.search.form.FormFragment
import com.mellevo.android.ui.main.search.form.FormView
import com.mellevo.android.ui.main.search.result.ResultFragment
import com.mellevo.android.ui.main.search.result.ResultView
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.ui
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The main screen on its Search tab, with the form's contracts and first count loaded. */
abstract class SearchScreenTest : AppTest() {
    lateinit var main: ActivityController<MainActivity>
    /**
     * These getters are re-evaluated on each access, so they follow fragments that are created or
     * replaced.
     */
    val activity get() = main.get()
    val search get() = activity.adapter.fragments[MainView.SEARCH] as SearchFragment
    /**
     * The !! throws while the form or result fragment is absent. For example, results cannot be
     * read before showResults has created the result fragment.
     */
    val form get() = search.formFragment!!.ui<FormView>()
    val results get() = search.resultFragment!!.ui<ResultView>()

    /**
     * Builds the expected button label from the plural resource, passing count both as the
     * quantity and as the format argument. For example, 13 selects and fills the many-form label.
     */
    fun offers(count: Int) = app.resources.getQuantityString(R.plurals.main_search_form_display_offers, count, count)

    fun openSearch() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The form is ready once all six contract chips are loaded and the button shows the count
        // for all thirteen seed jobs.
        waitUntil { form.contractChips.childCount == 6 && form.showResultsButton.text == offers(13) }
    }

    /** Types into the form's job title field and waits for the count. */
    fun typeQuery(query: String, expectedCount: Int) {
        form.queryFieldInput.setText(query)
        // A count of zero uses its own string rather than the plural, so both cases must be
        // handled.
        waitUntil { form.showResultsButton.text == if (expectedCount == 0) app.getString(R.string.main_search_form_display_no_offers) else offers(expectedCount) }
    }

    /** Shows the results and waits for the first page. */
    fun showResults() {
        tap(form.showResultsButton)
        // The safe call lets the wait begin before the result fragment exists. The condition only
        // becomes true once the first page has filled the adapter.
        waitUntil { search.resultFragment?.let { jobTitles().isNotEmpty() } == true }
    }

    /** The titles of the job cards the results list holds, in order. */
    fun jobTitles(): List<String> = results.recyclerViewAdapter.data.map { it.title }

    /** The card shown for the job at [position], laid out by the list. */
    fun card(position: Int): JobView {
        // A RecyclerView only binds holders for laid-out positions, so the list is scrolled first
        // and the lookup is polled until it stops returning null.
        results.recyclerView.scrollToPosition(position)
        waitUntil { results.recyclerView.findViewHolderForAdapterPosition(position) != null }
        return (results.recyclerView.findViewHolderForAdapterPosition(position) as JobViewHolder).view as JobView
    }
}
