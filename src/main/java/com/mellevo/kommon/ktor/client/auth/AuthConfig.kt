package com.mellevo.kommon.ktor.client.auth

import com.mellevo.kommon.atomic.AtomicDelegate

object AuthConfig {

    private var atomicListener: LogoutListener? by AtomicDelegate(null)
    var atomicToken: String? by AtomicDelegate(null)
    private var atomicEnv: AuthApiEnv? by AtomicDelegate(null)
    private var atomicAppId: String? by AtomicDelegate(null)
    private var initialized: Boolean by AtomicDelegate(false)

    val appId: String
        get() {
            requireInitialized()
            // Throws NullPointerException if initialized is true while the app id is still null.
            return atomicAppId!!
        }

    internal val listener: LogoutListener?
        get() {
            requireInitialized()
            return atomicListener
        }

    /**
     * Accessors call this first, so use before initialization fails with IllegalStateException
     * instead of yielding nulls.
     */
    internal fun requireInitialized() {
        if (!initialized) {
            throw IllegalStateException("Authentication is not initialized")
        }
    }
}
