/*
 * Stand-in for the fused location provider of play-services-location, which needs Play services on
 * the device: it hands on to android.location.LocationManager (which Robolectric shadows, so a test
 * sets the location there). A request listens to the enabled GPS and network providers, starts with
 * their last known location when there is one, and ends after numUpdates locations.
 */
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class LocationRequest {
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY
    var numUpdates: Int = Int.MAX_VALUE

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location get() = locations.last()
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) = Unit
}

class FusedLocationProviderClient(context: Context) {
    private val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val requests = HashMap<LocationCallback, Request>()

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        removeLocationUpdates(callback)
        val providers = if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        } else {
            listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        }.filter { manager.isProviderEnabled(it) }
        val handlerLooper = looper ?: Looper.myLooper() ?: Looper.getMainLooper()
        val listener = Request(callback, request.numUpdates)
        requests[callback] = listener
        providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, listener, handlerLooper) }
        providers.mapNotNull { manager.getLastKnownLocation(it) }.firstOrNull()?.let { last ->
            Handler(handlerLooper).post { listener.onLocationChanged(last) }
        }
    }

    /**
     * Returns nothing, where the library returns a Task.
     */
    fun removeLocationUpdates(callback: LocationCallback) {
        requests.remove(callback)?.let {
            it.active = false
            manager.removeUpdates(it)
        }
    }

    private inner class Request(private val callback: LocationCallback, private var updatesLeft: Int) : LocationListener {
        var active = true

        override fun onLocationChanged(location: Location) {
            if (!active) return
            if (--updatesLeft <= 0) removeLocationUpdates(callback)
            callback.onLocationResult(LocationResult(listOf(location)))
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
        override fun onProviderEnabled(provider: String) = Unit
        override fun onProviderDisabled(provider: String) = Unit
    }
}
