/*
 * Ties the city dialog to its presenter and model: the view forwards input to the presenter, which
 * queries the model and pushes results back.
 */
package com.mellevo.android.ui.main.city

import com.mellevo.android.model.Location
import com.mellevo.android.ui.Mvp

interface CityFeature {

    interface Model : Mvp.Model {

        suspend fun getCities(query: String): List<Location>

    }

    interface View {

        fun sendResultToParent(city: Location)

        fun setCities(cities: List<Location>)
    }

    interface Presenter : Mvp.Presenter {

        fun onCityClicked(city: Location)

        fun onFieldChanged(query: String)

    }

}
