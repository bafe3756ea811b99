/*
 * Counts the jobs that match the dialog's filters by building a search query and passing it to the
 * Algolia client obtained from Koin.
 */
package com.mellevo.android.ui.main.search.result.filters

import com.mellevo.android.model.Contract
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BaseModel
import com.mellevo.android.ui.main.search.buildAlgoliaQuery
import com.mellevo.kommon.client.algolia.Algolia
import kotlin.LazyThreadSafetyMode

class FiltersModel : BaseModel(), FiltersFeature.Model {

	/**
	 * Resolved on first use; NONE mode skips synchronisation, so it suits access from a single
	 * thread.
	 */
	private val algolia by lazy(LazyThreadSafetyMode.NONE) {
		getKoin().rootScope.get<Algolia>()
	}

	override suspend fun countJobs(query: String, location: Location?, radius: Int?, contracts: List<Contract>): Int {
		val algoliaQuery = buildAlgoliaQuery(query, location, radius, contracts, emptyList())
		return algolia.countJobs(algoliaQuery)
	}
}
