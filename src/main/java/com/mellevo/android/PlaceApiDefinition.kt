/*
 * Creates the PlaceApi client for Koin, choosing the PlaceApiEnv entry keyed by BuildConfig.ENV.
 */
package com.mellevo.android

import com.mellevo.kommon.client.place.PlaceApi
import com.mellevo.kommon.client.place.internals.PlaceApiEnv
import com.mellevo.kommon.client.place.internals.PlaceApiImpl
import java.util.NoSuchElementException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for PlaceApi. It chooses the PlaceApiEnv keyed BuildConfig.ENV.
 */
object PlaceApiDefinition : (Scope, DefinitionParameters) -> PlaceApi {
    override fun invoke(scope: Scope,  params: DefinitionParameters): PlaceApi {
        // A missing key is rethrown as IllegalArgumentException listing PlaceApiEnv.keys. A key
        // shared by several entries fails in single with its own message, because only
        // NoSuchElementException is caught.
        val env = try { PlaceApiEnv.values().single { it.key == BuildConfig.ENV } }
            catch (e: NoSuchElementException) {
                throw IllegalArgumentException("Unknown env '${BuildConfig.ENV}', expected one of ${PlaceApiEnv.keys}", e)
            }
        return PlaceApiImpl(env)
    }
}
