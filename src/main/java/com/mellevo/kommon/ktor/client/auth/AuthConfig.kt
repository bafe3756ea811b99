/*
 * Holds process-wide authentication settings in atomic delegated properties, written once by setup
 * and read through accessors that throw until setup has finished. Setup must run before any
 * KtorClient exists and only once. AuthTokenService, AppAuthTokenServiceImpl and AuthFeature read
 * the token, environment and listener from here.
 */
package com.mellevo.kommon.ktor.client.auth

import com.mellevo.kommon.atomic.AtomicDelegate
import com.mellevo.kommon.ktor.client.KtorClient

object AuthConfig {

    private var atomicListener: LogoutListener? by AtomicDelegate(null)
    /**
     * Public and unguarded, unlike appId and listener; a non-null value makes AuthTokenService
     * choose the app-supplied token service.
     */
    var atomicToken: String? by AtomicDelegate(null)
    internal var atomicEnv: AuthApiEnv? by AtomicDelegate(null)
    private var atomicAppId: String? by AtomicDelegate(null)
    private var initialized: Boolean by AtomicDelegate(false)

    /**
     * Configures authentication once, before any KtorClient exists; token is an app-supplied token.
     */
    fun setup(env: AuthApiEnv, appId: String, listener: LogoutListener?, token: String? = null) {
        require(!KtorClient.clientCreated) { "Cannot setup authentication after a KtorClient has been instantiated" }
        // A second setup fails here. The initialized flag is set only after every field is assigned.
        require(!initialized) { "Cannot initialize Authentication more than once" }
        atomicAppId = appId
        atomicEnv = env
        atomicListener = listener
        atomicToken = token
        initialized = true
    }

    val appId: String
        get() {
            requireInitialized()
            // Non-null after setup because setup's appId parameter is a non-null String.
            return atomicAppId!!
        }

    internal val listener: LogoutListener?
        get() {
            requireInitialized()
            return atomicListener
        }

    internal fun requireInitialized() {
        if (!initialized) {
            throw IllegalStateException("Authentication is not initialized")
        }
    }
}
