/*
 * Builds ProfileApi for Koin against the ProfileApiEnv entry whose key is BuildConfig.ENV, and
 * rejects unknown values with the valid keys.
 */
package com.mellevo.android

import com.mellevo.kommon.client.profile.ProfileApi
import com.mellevo.kommon.client.profile.internals.ProfileApiEnv
import com.mellevo.kommon.client.profile.internals.ProfileApiImpl
import java.util.NoSuchElementException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for ProfileApi, bound to the ProfileApiEnv with key BuildConfig.ENV.
 */
object ProfileApiDefinition : (Scope, DefinitionParameters) -> ProfileApi {
    override fun invoke(scope: Scope,  params: DefinitionParameters): ProfileApi {
        // Exactly one entry may match. No match is rewrapped below, keeping the original exception
        // as cause, while duplicate matches throw straight from single.
        val env = try { ProfileApiEnv.values().single { it.key == BuildConfig.ENV } }
            catch (e: NoSuchElementException) {
                throw IllegalArgumentException("Unknown env '${BuildConfig.ENV}', expected one of ${ProfileApiEnv.keys}", e)
            }
        return ProfileApiImpl(env)
    }
}
