/*
 * Place types that a location query can ask for by name.
 */
package com.mellevo.kommon.model.place

/**
 * The kinds of place, from the most precise to the least; the name is sent as the query's type.
 */
enum class LocationType {
    ADDRESS, CITY, DEPARTMENT, STATE, COUNTRY
}
