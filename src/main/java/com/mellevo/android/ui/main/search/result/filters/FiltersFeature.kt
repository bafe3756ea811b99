/*
 * Defines the filters dialog contract: the presenter takes the user's edits, asks the model how
 * many jobs match, and updates the view. The view finally hands the chosen filters and count back
 * to its parent.
 */
package com.mellevo.android.ui.main.search.result.filters

import com.mellevo.android.model.Contract
import com.mellevo.android.model.Location
import com.mellevo.android.ui.Mvp

interface FiltersFeature {

    interface View {
        fun showNetworkError()
        fun setQuery(query: String)
        fun setLocation(location: String, radius: Int?)
        fun showLocationSelector()
        /**
         * Each pair holds a contract and whether it is currently selected, so the view can render
         * every option with its state.
         */
        fun setContracts(contracts: List<Pair<Contract, Boolean>>)
        fun setResultsCount(resultsCount: Int)
        fun setShowResultsButtonEnabled(enabled: Boolean)
        fun sendResultToParent(query: String, location: Location?, radius: Int?, selectedContracts: List<Contract>, resultsCount: Int)
    }

    interface Model : Mvp.Model {
        suspend fun countJobs(query: String, location: Location?, radius: Int?, contracts: List<Contract>): Int
    }

    interface Presenter : Mvp.Presenter {
        fun onQueryInputChanged(value: String)
        fun onLocationFieldClicked()
        fun onLocationSelected(city: Location)
        fun onRadiusChanged(radius: Int?)
        fun onSelectedContractsChanged(selectedContractIds: Set<String>)
        fun onShowResultsButtonClicked()
    }
}
