/*
 * Holds the filter screen's editable search criteria and its live result count. Each criterion
 * change stores the new value and sends a snapshot to a conflated actor, which asks the model for
 * the matching job count and pushes it to the view. onViewDidLoad fills the view from the
 * constructor values. onShowResultsButtonClicked hands the current criteria and last stored count
 * back to the parent.
 */
package com.mellevo.android.ui.main.search.result.filters

import com.mellevo.android.model.Contract
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BasePresenter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

class FiltersPresenter(
    private val model: FiltersFeature.Model,
    private val view: FiltersFeature.View,
    private var query: String,
    private var location: Location?,
    private var radius: Int?,
    private var selectedContracts: List<Contract>,
    private val allContracts: List<Contract>,
    private var resultsCount: Int
) : BasePresenter(), FiltersFeature.Presenter {

    /**
     * Immutable snapshot, so the actor counts with the values current at send time even if the
     * presenter's fields change meanwhile.
     */
    private data class SearchParams(
        val query: String,
        val location: Location?,
        val radius: Int?,
        val contracts: List<Contract>
    )

    // Conflated so that only the latest search request is processed
    private val searchActor: SendChannel<SearchParams> = actor<SearchParams>(capacity = Channel.CONFLATED) {
        for (params in channel) {
            try {
                // resultsCount is written here on the actor and read by
                // onShowResultsButtonClicked, so the parent gets the last completed count.
                resultsCount = model.countJobs(params.query, params.location, params.radius, params.contracts)
                view.setResultsCount(resultsCount)
                view.setShowResultsButtonEnabled(resultsCount > 0)
            } catch (error: CancellationException) {
                // ignore
            } catch (error: Throwable) {
                // Any other failure shows zero results with a disabled button plus an error.
                view.setResultsCount(0)
                view.setShowResultsButtonEnabled(false)
                view.showNetworkError()
            }
        }
    }

    override fun onLocationFieldClicked() {
        view.showLocationSelector()
    }

    override fun onLocationSelected(city: Location) {
        location = city
        view.setLocation(city.longDisplayName, radius)
        runSearch()
    }

    override fun onQueryInputChanged(value: String) {
        // Trimmed before storing, so " dev " and "dev" produce the same query.
        query = value.trim()
        runSearch()
    }

    override fun onRadiusChanged(radius: Int?) {
        // Skips the search when the value is unchanged, including null to null.
        if (this.radius != radius) {
            this.radius = radius
            runSearch()
        }
    }

    override fun onSelectedContractsChanged(selectedContractIds: Set<String>) {
        // Keeps allContracts order and drops ids not found there; an empty set yields no
        // contracts.
        selectedContracts = allContracts.filter { selectedContractIds.contains(it.id) }
        runSearch()
    }

    override fun onShowResultsButtonClicked() {
        view.sendResultToParent(query, location, radius, selectedContracts, resultsCount)
    }

    override fun onViewDidLoad() {
        model.notifyScreenView("JobSearchResults-Filters")
        view.setQuery(query)
        view.setLocation(location?.longDisplayName.orEmpty(), radius)
        view.setContracts(allContracts.map { Pair(it, it in selectedContracts) })
        view.setResultsCount(resultsCount)
    }

    private fun runSearch() {
        // offer never suspends; with the conflated channel, a request still waiting is replaced by
        // this newer one.
        searchActor.offer(SearchParams(query, location, radius, selectedContracts))
    }

}
