/*
 * Receives the city chosen in the city selection dialog.
 */
package com.mellevo.android.ui.main.city

import com.mellevo.android.model.Location

interface CityCallback {

    fun onCitySelected(city: Location)

}
