/*
 * Tracks whether the device is online. A connectivity strategy is chosen and started during
 * construction, and its callbacks update isOnline. If the ConnectivityManager service is missing,
 * ACCESS_NETWORK_STATE is not granted, or building the API 21 strategy throws (which is logged),
 * the empty strategy is used instead. shutdown stops whichever strategy was chosen, once.
 */
package coil.network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService

/** A helper class for observing connectivity change events. */
internal class NetworkObserver(context: Context) : NetworkObserverStrategy.Listener {

    /**
     * This must stay above isOnline, whose initializer reads strategy.isOnline, because Kotlin
     * initialises properties in declaration order.
     */
    private val strategy = createStrategy(context)

    var isOnline = strategy.isOnline
        private set

    var isShutdown = false
        private set

    init {
        strategy.start()
    }

    /** Stops the callback that start registered; later calls do nothing. */
    fun shutdown() {
        if (isShutdown) return
        isShutdown = true
        strategy.stop()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        this.isOnline = isOnline
    }

    private fun createStrategy(context: Context): NetworkObserverStrategy {
        val connectivityManager = context.getSystemService<ConnectivityManager>()
        return if (connectivityManager == null ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            EmptyNetworkObserverStrategy
        } else {
            try {
                NetworkObserverStrategyApi21(connectivityManager, this)
            } catch (e: Exception) {
                Log.w("NetworkObserver", RuntimeException("Failed to register network observer.", e))
                EmptyNetworkObserverStrategy
            }
        }
    }
}
