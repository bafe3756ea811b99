/*
 * Provides OpsEventApi to Koin, constructed for the OpsEventApiEnv whose key equals
 * BuildConfig.ENV, and it aborts with the list of known keys otherwise.
 */
package com.mellevo.android

import com.mellevo.kommon.client.opsevent.OpsEventApi
import com.mellevo.kommon.client.opsevent.internals.OpsEventApiEnv
import com.mellevo.kommon.client.opsevent.internals.OpsEventApiImpl
import java.util.NoSuchElementException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for OpsEventApi, resolved to the OpsEventApiEnv whose key is BuildConfig.ENV.
 */
object OpsEventApiDefinition : (Scope, DefinitionParameters) -> OpsEventApi {
    override fun invoke(scope: Scope,  params: DefinitionParameters): OpsEventApi {
        // single enforces one match. With zero matches, the NoSuchElementException becomes the
        // IllegalArgumentException below, with its cause kept; with two or more, single throws
        // IllegalArgumentException itself, without the key list.
        val env = try { OpsEventApiEnv.values().single { it.key == BuildConfig.ENV } }
            catch (e: NoSuchElementException) {
                throw IllegalArgumentException("Unknown env '${BuildConfig.ENV}', expected one of ${OpsEventApiEnv.keys}", e)
            }
        return OpsEventApiImpl(env)
    }
}
