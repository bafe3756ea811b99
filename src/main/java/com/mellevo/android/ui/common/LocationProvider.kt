/*
 * Obtains one device position as a suspending call and converts it to the app's GeoLocation. If
 * the network or GPS provider is on, a one-shot high-accuracy request races a timeout coroutine to
 * complete a shared CompletableDeferred; otherwise a non-cancelable dialog fails it with a
 * LocationException. Whichever completion comes first decides the outcome, as later ones are
 * ignored. The call lasts at least one second, since it joins a one-second job before awaiting.
 */
package com.mellevo.android.ui.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.mellevo.android.R
import com.mellevo.android.model.Location
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import splitties.init.appCtx

object LocationProvider {

    /**
     * Callers match on these three objects to tell why no location was returned.
     */
    sealed class LocationException : Exception() {
        object CancelledByUserException : LocationException()
        object UserSentToSettingsException : LocationException()
        object TimeoutException : LocationException()
    }

    @SuppressLint("MissingPermission")
    suspend fun Activity.getCurrentLocation(
        scope: CoroutineScope,
        timeoutMs: Long = 5000
    ): Location.GeoLocation {
        // Waited on before the location result is awaited
        val delayJob = scope.launch {
            // Example: a fix arriving after 200 ms is still returned only after about 1000 ms.
            delay(1000)
        }
        val locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.numUpdates = 1
        val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(appCtx)

        val completableDeferred = CompletableDeferred<android.location.Location>()
        val manager = appCtx.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        ) {

            val callback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    locationResult.lastLocation.let {
                        completableDeferred.complete(it)
                    }
                    // Unregistering after the first result stops further callbacks; the timeout
                    // also removes the callback in case no result comes.
                    fusedLocationClient.removeLocationUpdates(this)
                }
            }

            fusedLocationClient.requestLocationUpdates(locationRequest, callback, splitties.mainthread.mainLooper)
            scope.launch {
                // With the default 5000 ms, a result at 4 s wins and this later exceptional
                // completion has no effect.
                delay(timeoutMs)
                fusedLocationClient.removeLocationUpdates(callback)
                completableDeferred.completeExceptionally(LocationException.TimeoutException)
            }
        } else {
            val dialog = AlertDialog.Builder(this)
            dialog.setMessage(R.string.alert_location_disabled)
            // Only the two buttons can then complete the deferred.
            dialog.setCancelable(false)

            dialog.setNegativeButton(android.R.string.cancel) { _, _ ->
                completableDeferred.completeExceptionally(LocationException.CancelledByUserException)
            }

            dialog.setPositiveButton(android.R.string.ok) { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                // Settings are opened but the call still throws, so the caller must request a
                // location again later.
                completableDeferred.completeExceptionally(LocationException.UserSentToSettingsException)
            }
            dialog.create().show()
        }
        delayJob.join()
        return completableDeferred.await().let { Location.GeoLocation(it.latitude, it.longitude) }
    }
}
