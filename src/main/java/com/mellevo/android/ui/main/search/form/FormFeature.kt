/*
 * Declares the MVP contract for the search form. The Model loads contracts, turns coordinates into
 * a city and counts matching jobs. The View renders loading states, inputs and counts and supplies
 * the device location. The Presenter takes user events and saved state.
 */
package com.mellevo.android.ui.main.search.form

import android.os.Bundle
import com.mellevo.android.model.Contract
import com.mellevo.android.model.Location
import com.mellevo.android.ui.Mvp

interface FormFeature {

    interface Model : Mvp.Model {
        suspend fun getContracts(locale: String): List<Contract>
        suspend fun getCity(latitude: Double, longitude: Double): Location
        suspend fun countJobs(query: String, location: Location?, contracts: List<Contract>): Int
    }

    interface View {
        fun clearFocus()
        /**
         * Passes both the chosen contracts and all available ones, along with the result count.
         */
        fun navigateToResult(query: String, location: Location?, contracts: List<Contract>, availableContracts: List<Contract>, results: Int)
        fun setLocationLoading(loading: Boolean)
        fun setContractsLoading()
        fun setContracts(contracts: List<Pair<Contract, Boolean>>)
        fun setResultsCount(resultsCount: Int?)
        fun setShowResultsButtonEnabled(enabled: Boolean)
        fun setQueryInputText(text: String)
        fun setLocationInputText(text: String)
        fun showLocationSelector()
        fun showFailedToGetLocationAlert()
        /**
         * Suspending, so callers can await the permission and then the location before continuing.
         */
        suspend fun ensureLocationPermission(): Boolean
        suspend fun getDeviceLocation(): Location.GeoLocation
        fun showNetworkError()
    }

    interface Presenter : Mvp.Presenter {
        fun onSaveInstanceState(out: Bundle)
        fun onRestoreInstanceState(state: Bundle)
        fun onSelected()
        fun onSelectedContractsChanged(selectedContractIds: Set<String>)
        fun onLocationFieldClicked()
        fun onLocationButtonClicked()
        fun onLocationSelected(city: Location)
        fun onQueryInputChanged(value: String)
        fun onShowResultsButtonClicked()
    }
}
