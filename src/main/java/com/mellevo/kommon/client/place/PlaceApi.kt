package com.mellevo.kommon.client.place

import com.mellevo.kommon.model.place.Location
import com.mellevo.kommon.model.place.LocationType

/**
 * The empty companion lets extension factories be declared as PlaceApi.Companion members.
 */
interface PlaceApi {

    /**
     * Get locations from a query [name], filtered by contry [countries], (list of 2 letters country code, exemple "fr", "be", "gb"...)
     *
     * @param name The query name
     * @param type the type of location to get
     * @param countries the country name scope of the search
     * @return list of [Location]
     */
    suspend fun getLocation(name: String?, type: LocationType?, countries: List<String>?): List<Location>

    /**
     * Latitude comes first, then longitude; swapping them silently queries another place.
     */
    suspend fun getLocationReverse(latitude: Double, longitude: Double): List<Location>

    companion object
}
