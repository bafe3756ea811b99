/*
 * Serves the search form's data needs through three Koin-injected clients: a job count from
 * Algolia, a city from reverse geocoding of coordinates, and the contract list for a locale. Each
 * method suspends on one client call and maps the result into app model types.
 */
package com.mellevo.android.ui.main.search.form

import com.mellevo.android.model.Contract
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BaseModel
import com.mellevo.android.ui.main.search.buildAlgoliaQuery
import com.mellevo.kommon.client.algolia.Algolia
import com.mellevo.kommon.client.job.JobApi
import com.mellevo.kommon.client.place.PlaceApi
import org.koin.core.inject

internal class FormModel : BaseModel(), FormFeature.Model {

    private val algolia: Algolia by inject()
    private val job: JobApi by inject()
    private val place: PlaceApi by inject()

    override suspend fun countJobs(query: String, location: Location?, contracts: List<Contract>): Int {
        return algolia.countJobs(
            buildAlgoliaQuery(
                searchText = query,
                location = location,
                radius = null,
                contracts = contracts,
                ids = emptyList()
            )
        )
    }

    override suspend fun getCity(latitude: Double, longitude: Double): Location {
        // Takes the first reverse-geocoded result that has a city; if none has one, first throws
        // NoSuchElementException to the caller.
        return place.getLocationReverse(latitude, longitude)
            .first { it.city != null }
            .let(Location.Companion::of)
    }

    override suspend fun getContracts(locale: String): List<Contract> {
        return job.getContracts(locale = locale)
            .map(Contract.Companion::of)
    }
}
