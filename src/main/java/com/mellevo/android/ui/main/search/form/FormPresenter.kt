/*
 * Drives a job search form: it keeps the query text, chosen location and checked contracts, and
 * after each change recounts matching jobs and shows the count. Each user action (typing, picking
 * or locating a city, toggling contracts) updates one field and calls runSearch, which cancels any
 * earlier count so only the newest result reaches the view. Contracts load when the view loads,
 * keeping checks restored from a saved Bundle, and the same fields are written back on save. The
 * location button asks for permission, then a device fix, then a city lookup, and stops at the
 * first of these that fails.
 */
package com.mellevo.android.ui.main.search.form

import android.os.Bundle
import com.mellevo.android.extension.isCancellation
import com.mellevo.android.model.Contract
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BasePresenter
import com.mellevo.android.ui.common.LocationProvider.LocationException
import com.mellevo.kommon.log.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FormPresenter(
        private val model: FormFeature.Model,
        private val view: FormFeature.View
) : BasePresenter(), FormFeature.Presenter {

    private val log = Log(this)
    /**
     * Set when the user is sent to the settings screen during a location request; onResume clears
     * it and retries once.
     */
    private var shouldGetLocationOnResume = false
    /**
     * Each contract paired with whether it is checked; the saved contract and checked arrays are
     * written and read in this same order.
     */
    private var contracts: List<Pair<Contract, Boolean>> = emptyList()
    private var currentQueryInput: String = ""
    private var currentLocation: Location? = null
    /**
     * Int.MAX_VALUE stands for no count yet, and is also the default when restoring.
     */
    private var currentQueryResults: Int = Int.MAX_VALUE
    /**
     * The count in flight; a newer search cancels it, so only the latest count reaches the view.
     */
    private var searchJob: Job? = null

    override fun onLocationButtonClicked() {
        launch {
            view.clearFocus()
            view.setLocationLoading(true)
            if (!view.ensureLocationPermission()) {
                view.setLocationLoading(false)
                return@launch
            }
            val deviceLocation = try {
                view.getDeviceLocation()
            } catch (e: LocationException.UserSentToSettingsException) {
                // Loading is left on here, since onResume reruns the whole flow, which sets it
                // again.
                shouldGetLocationOnResume = true
                return@launch
            } catch (e: LocationException.TimeoutException) {
                view.setLocationLoading(false)
                view.showFailedToGetLocationAlert()
                return@launch
            } catch (e: LocationException) {
                view.setLocationLoading(false)
                return@launch
            }

            val city = try {
                model.getCity(deviceLocation.latitude, deviceLocation.longitude)
            } catch (t: Throwable) {
                // A failed lookup (network, or no result with a city) ends like a failed fix.
                if (t.isCancellation) throw t
                log.error("Failed to get the city", t)
                view.setLocationLoading(false)
                view.showFailedToGetLocationAlert()
                return@launch
            }
            // Compared before assigning, so locating the same city again neither rewrites the
            // field nor runs a search.
            val hasChanged = city != currentLocation
            view.setLocationLoading(false)
            view.clearFocus()
            if (hasChanged) {
                currentLocation = city
                view.setLocationInputText(city.longDisplayName)
                runSearch()
            }
        }
    }

    override fun onLocationFieldClicked() = view.showLocationSelector()

    override fun onLocationSelected(city: Location) {
        if (city != currentLocation) {
            currentLocation = city
            view.setLocationInputText(city.longDisplayName)
            runSearch()
        }
    }

    override fun onQueryInputChanged(value: String) {
        currentQueryInput = value.trim()
        runSearch()
    }

    override fun onRestoreInstanceState(state: Bundle) {
        val savedContracts = state.getParcelableArrayList<Contract>(SAVED_CONTRACTS) ?: emptyList<Contract>()
        // A missing or empty array gives an empty list, so the zip below yields no contracts.
        val savedContractsChecked = (state.getBooleanArray(SAVED_CONTRACTS_CHECKED) ?: booleanArrayOf()).let {
            if (it.isEmpty()) emptyList<Boolean>() else it.asIterable()
        }
        // zip pairs by index and stops at the shorter list, so a length mismatch silently drops
        // entries.
        contracts = savedContracts.zip(savedContractsChecked)
        currentQueryInput = state.getString(SAVED_QUERY, "")
        currentLocation = state.getParcelable(SAVED_LOCATION)
        currentQueryResults = state.getInt(SAVED_QUERY_RESULT, Int.MAX_VALUE)
        view.setQueryInputText(currentQueryInput)
        view.setLocationInputText(currentLocation?.longDisplayName ?: "")
        view.setResultsCount(currentQueryResults)
    }

    override fun onResume() {
        // Retry the location lookup once the user comes back from the settings screen
        if (shouldGetLocationOnResume) {
            shouldGetLocationOnResume = false
            // onLocationButtonClicked launches its own coroutine, so this only schedules that
            // launch.
            launch { onLocationButtonClicked() }
        }
    }

    override fun onSaveInstanceState(out: Bundle) {
        out.putParcelableArrayList(SAVED_CONTRACTS, ArrayList(contracts.map { it.first }))
        out.putBooleanArray(SAVED_CONTRACTS_CHECKED, contracts.map { it.second }.toBooleanArray())
        out.putString(SAVED_QUERY, currentQueryInput)
        out.putParcelable(SAVED_LOCATION, currentLocation)
        out.putInt(SAVED_QUERY_RESULT, currentQueryResults)
    }

    override fun onSelected() = model.notifyScreenView("JobSearch")

    override fun onSelectedContractsChanged(selectedContractIds: Set<String>) {
        // Contracts whose id is absent from the set become unchecked; ids matching no contract are
        // ignored.
        contracts = contracts.map { Pair(it.first, selectedContractIds.contains(it.first.id)) }
        runSearch()
    }

    override fun onShowResultsButtonClicked() {
        launch {
            view.setShowResultsButtonEnabled(false)
            // The button is disabled before the 200 ms wait, so a second tap during the wait finds
            // it off.
            delay(200)
            view.navigateToResult(
                    query = currentQueryInput,
                    location = currentLocation,
                    contracts = contracts.filter { (_, checked) -> checked }.map { (contract, _) -> contract },
                    availableContracts = contracts.map { (contract, _) -> contract },
                    results = currentQueryResults
            )
        }
    }

    override fun onViewDidLoad() {
        model.notifyScreenView("SearchForm")
        view.setShowResultsButtonEnabled(false)
        view.setContractsLoading()
        // Any failure while loading contracts shows a network error and leaves the show-results
        // button disabled.
        launch(CoroutineExceptionHandler { _, _ -> view.showNetworkError() }) {
            // Contracts are sorted by name; only those checked in a restored state start checked.
            contracts = model.getContracts("fr_FR").sortedBy { it.name }
                    .map { contract -> Pair(contract, contracts.any { it.first.id == contract.id && it.second }) }
            view.setContracts(contracts)
            view.setShowResultsButtonEnabled(true)
            runSearch()
        }
    }

    fun runSearch() {
        // Cancelling first means a slow older count cannot overwrite a newer one.
        searchJob?.cancel()
        searchJob = launch(CoroutineExceptionHandler { _, throwable ->
            if (throwable !is CancellationException) {
                log.e("Failed to run search", throwable)
                view.setResultsCount(0)
                view.setShowResultsButtonEnabled(false)
                view.showNetworkError()
            }
        }) {
            currentQueryResults = model.countJobs(
                    query = currentQueryInput,
                    location = currentLocation,
                    contracts = contracts.filter { (_, checked) -> checked }.map { (contract, _) -> contract }
            )
            view.setResultsCount(currentQueryResults)
            // Enabled only for a positive count: 0 results keeps the button off.
            view.setShowResultsButtonEnabled(currentQueryResults > 0)
        }
    }

    private companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
         */
        private const val SAVED_QUERY = "currentQuery"
        private const val SAVED_QUERY_RESULT = "currentQueryResults"
        private const val SAVED_CONTRACTS = "currentContracts"
        private const val SAVED_CONTRACTS_CHECKED = "currentContractsChecked"
        private const val SAVED_LOCATION = "currentLocation"
    }
}
