/*
 * Builds the AccountApi that Koin hands out, choosing the AccountApiEnv entry whose key matches
 * BuildConfig.ENV and failing with the list of valid keys when no entry matches.
 */
package com.mellevo.android

import com.mellevo.kommon.client.account.AccountApi
import com.mellevo.kommon.client.account.internals.AccountApiEnv
import com.mellevo.kommon.client.account.internals.AccountApiImpl
import java.util.NoSuchElementException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for AccountApi. It selects the AccountApiEnv whose key is BuildConfig.ENV.
 */
object AccountApiDefinition : (Scope, DefinitionParameters) -> AccountApi {
    override fun invoke(scope: Scope,  params: DefinitionParameters): AccountApi {
        // If no entry matches, single throws NoSuchElementException, which is rethrown below with
        // the known keys; if two entries share the key, single's own IllegalArgumentException
        // passes through uncaught.
        val env = try { AccountApiEnv.values().single { it.key == BuildConfig.ENV } }
            catch (e: NoSuchElementException) {
                throw IllegalArgumentException("Unknown env '${BuildConfig.ENV}', expected one of ${AccountApiEnv.keys}", e)
            }
        return AccountApiImpl(env)
    }
}
