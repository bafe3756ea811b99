/*
 * Looks up locations over HTTP, by name, type and countries or by coordinates, and decodes each
 * reply into a list of Location; name results are then filtered locally by type.
 */
package com.mellevo.kommon.client.place.internals

import com.mellevo.kommon.client.place.PlaceApi
import com.mellevo.kommon.ktor.client.KtorClient
import com.mellevo.kommon.model.place.Location
import com.mellevo.kommon.model.place.LocationType
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class PlaceApiImpl(env: PlaceApiEnv) : PlaceApi {

    private val baseUrl = env.baseUrl
    /**
     * Built on the first request, then shared by both lookups.
     */
    private val http by lazy {
        KtorClient.create()
    }

    override suspend fun getLocation(
        name: String?,
        type: LocationType?,
        countries: List<String>?
    ): List<Location> = http.get<List<Location>>("$baseUrl/v2/location") {
        // Ktor's parameter skips null values, so unset filters are left out of the query.
        this.parameter("name", name)
        this.parameter("type", type?.toString())
        // For example listOf("FR", "ES") is sent as FR,ES.
        this.parameter("countries", countries?.joinToString(","))
    }.filter {
        // A location's kind is given by its most precise filled field
        type == null || when {
            // An entry with a city and a state but no address counts as CITY, so it is dropped
            // when type is STATE.
            it.address != null -> LocationType.ADDRESS
            it.city != null -> LocationType.CITY
            it.department != null -> LocationType.DEPARTMENT
            it.state != null -> LocationType.STATE
            else -> LocationType.COUNTRY
        } == type
    }

    override suspend fun getLocationReverse(
        latitude: Double,
        longitude: Double
    ): List<Location> = http.get<List<Location>>("$baseUrl/v2/location/reverse") {
        this.parameter("lat", latitude.toString())
        this.parameter("long", longitude.toString())
    }

    private companion object
}
