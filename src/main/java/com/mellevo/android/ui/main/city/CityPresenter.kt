/*
 * Drives the city search. Each field change cancels earlier searches. Queries shorter than two
 * characters clear the list, while longer ones are fetched in a coroutine and then shown. Failures
 * leave the list unchanged, and a tapped city goes straight to the view.
 */
package com.mellevo.android.ui.main.city

import com.mellevo.android.extension.isCancellation
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BasePresenter
import com.mellevo.kommon.log.Log

import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class CityPresenter(
    private val model: CityFeature.Model,
    private val view: CityFeature.View
) : BasePresenter(), CityFeature.Presenter {

    private val log = Log(this)

    // Minimum query length before a search is made
    private val threshold = 2

    override fun onCityClicked(city: Location) {
        view.sendResultToParent(city)
    }

    override fun onFieldChanged(query: String) {
        // A search still running for an earlier query must not replace this one's list.
        coroutineContext.cancelChildren()
        // For example, "a" clears the list and "ab" starts a search.
        if (query.length >= threshold) {
            launch {
                val cities = try {
                    model.getCities(query)
                } catch (throwable: Throwable) {
                    // A cancellation caused by a newer query is expected, so it is not logged.
                    if (!throwable.isCancellation)
                        log.e(throwable) { "Failed to get cities" }
                    return@launch
                }
                view.setCities(cities)
            }
        } else {

            view.setCities(emptyList())
        }
    }

    override fun onViewDidLoad() {
        model.notifyScreenView("CitySelection")
    }
}
