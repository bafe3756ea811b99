package com.mellevo.kommon.model.place

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * Represent a complete location. A place can return something with all attribute set to null except for country
 *
 * @property address is a string containing the address of the place if available
 * @property city is a string containing the city linked to the address if available
 * @property country is a string containing the country linked to the address
 * @property department is a string containing the department linked to the address if available
 * @property departmentShort is a string containing a short version of the department linked to the address if available
 * @property geo is a geolocation containing the gps coordinates linked to the address if available
 * @property state is a string containing the state linked to the address if available
 * @property stateShort is a string containing a short version of the state linked to the address if available
 * @property zipCode is a string containing the zipCode linked to the address if available
 */
@Parcelize
@Serializable
data class Location(
        val address: String? = null,
        val city: String? = null,
        val country: String,
        val department: String? = null,
        val departmentShort: String? = null,
        val geo: GeoLocation? = null,
        val state: String? = null,
        val stateShort: String? = null,
        val zipCode: String? = null
) : Parcelable
