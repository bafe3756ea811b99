/*
 * Creates the AnalyticsApi client for Koin, looking up the AnalyticsApiEnv that corresponds to
 * BuildConfig.ENV and rejecting a value that no entry declares.
 */
package com.mellevo.android

import com.mellevo.kommon.client.analytics.AnalyticsApi
import com.mellevo.kommon.client.analytics.internals.AnalyticsApiEnv
import com.mellevo.kommon.client.analytics.internals.AnalyticsApiImpl
import java.util.NoSuchElementException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for AnalyticsApi. It uses the AnalyticsApiEnv whose key equals BuildConfig.ENV.
 */
object AnalyticsApiDefinition : (Scope, DefinitionParameters) -> AnalyticsApi {
    override fun invoke(scope: Scope,  params: DefinitionParameters): AnalyticsApi {
        // Because of single, a match count other than one fails: zero is rewrapped below with
        // every key from AnalyticsApiEnv.keys, and two or more throw directly from single.
        val env = try { AnalyticsApiEnv.values().single { it.key == BuildConfig.ENV } }
            catch (e: NoSuchElementException) {
                throw IllegalArgumentException("Unknown env '${BuildConfig.ENV}', expected one of ${AnalyticsApiEnv.keys}", e)
            }
        return AnalyticsApiImpl(env)
    }
}
