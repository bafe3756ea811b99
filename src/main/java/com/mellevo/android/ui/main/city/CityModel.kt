/*
 * Looks up city-type places matching a query through a PlaceApi obtained by Koin injection, and
 * converts each returned item into a Location.
 */
package com.mellevo.android.ui.main.city

import com.mellevo.android.model.Location
import com.mellevo.android.ui.BaseModel
import com.mellevo.kommon.client.place.PlaceApi
import com.mellevo.kommon.model.place.LocationType

import org.koin.core.inject

class CityModel : BaseModel(), CityFeature.Model {

    private val place by inject<PlaceApi>()

    override suspend fun getCities(query: String): List<Location> {
        return place
            .getLocation(query, LocationType.CITY, null)
            .map { Location.of(it) }
    }

}
