/*
 * Builds JobApi for the dependency graph, binding it to the JobApiEnv whose key matches
 * BuildConfig.ENV.
 */
package com.mellevo.android

import com.mellevo.kommon.client.job.JobApi
import com.mellevo.kommon.client.job.internals.JobApiEnv
import com.mellevo.kommon.client.job.internals.JobApiImpl
import java.util.NoSuchElementException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for JobApi. It picks the JobApiEnv with key BuildConfig.ENV.
 */
object JobApiDefinition : (Scope, DefinitionParameters) -> JobApi {
    override fun invoke(scope: Scope,  params: DefinitionParameters): JobApi {
        // Requires exactly one matching entry: a missing key is reported with the valid keys and
        // the original exception as cause, and a duplicated key fails inside single.
        val env = try { JobApiEnv.values().single { it.key == BuildConfig.ENV } }
            catch (e: NoSuchElementException) {
                throw IllegalArgumentException("Unknown env '${BuildConfig.ENV}', expected one of ${JobApiEnv.keys}", e)
            }
        return JobApiImpl(env)
    }
}
