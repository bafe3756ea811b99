/*
 * Supplies Koin with the Algolia client, built for the AlgoliaEnv entry whose key equals
 * BuildConfig.ENV.
 */
package com.mellevo.android

import com.mellevo.kommon.client.algolia.Algolia
import com.mellevo.kommon.client.algolia.internals.AlgoliaEnv
import com.mellevo.kommon.client.algolia.internals.AlgoliaImpl
import java.util.NoSuchElementException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for Algolia, bound to the AlgoliaEnv keyed BuildConfig.ENV.
 */
object AlgoliaDefinition : (Scope, DefinitionParameters) -> Algolia {
    override fun invoke(scope: Scope,  params: DefinitionParameters): Algolia {
        // Exactly one entry must match: zero matches become the IllegalArgumentException below,
        // with the original exception kept as its cause, while a duplicate key makes single throw
        // its own exception.
        val env = try { AlgoliaEnv.values().single { it.key == BuildConfig.ENV } }
            catch (e: NoSuchElementException) {
                throw IllegalArgumentException("Unknown env '${BuildConfig.ENV}', expected one of ${AlgoliaEnv.keys}", e)
            }
        return AlgoliaImpl(env)
    }
}
