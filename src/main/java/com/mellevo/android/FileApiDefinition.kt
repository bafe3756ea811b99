/*
 * Produces the FileApi instance for Koin from the FileApiEnv entry keyed by BuildConfig.ENV, and
 * throws when the key is unknown.
 */
package com.mellevo.android

import com.mellevo.kommon.client.file.FileApi
import com.mellevo.kommon.client.file.internals.FileApiEnv
import com.mellevo.kommon.client.file.internals.FileApiImpl
import java.util.NoSuchElementException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for FileApi, using the FileApiEnv keyed BuildConfig.ENV.
 */
object FileApiDefinition : (Scope, DefinitionParameters) -> FileApi {
    override fun invoke(scope: Scope,  params: DefinitionParameters): FileApi {
        // Zero matches turn into an IllegalArgumentException naming the bad value and
        // FileApiEnv.keys; more than one match makes single throw before the catch is reached.
        val env = try { FileApiEnv.values().single { it.key == BuildConfig.ENV } }
            catch (e: NoSuchElementException) {
                throw IllegalArgumentException("Unknown env '${BuildConfig.ENV}', expected one of ${FileApiEnv.keys}", e)
            }
        return FileApiImpl(env)
    }
}
