/*
 * Checks that each API definition runs against the test build's environment, which must be the
 * local one, and that an unknown environment key is refused with a message naming the known keys.
 */
package com.mellevo.android

import android.app.Application
import com.mellevo.kommon.ktor.client.auth.AuthApiEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.emptyParametersHolder
import org.koin.dsl.koinApplication
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import splitties.init.AppCtxInitProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnvTest {
    @Test
    fun everyDefinitionFindsTheBuildsEnv() {
        // Sets splitties' appCtx before the definitions run.
        Robolectric.setupContentProvider(AppCtxInitProvider::class.java)
        val scope = koinApplication { }.koin.rootScope
        val params = emptyParametersHolder()
        // Each definition is called directly as a function of scope and parameters, and any
        // exception a definition throws fails the test.
        listOf(AlgoliaDefinition, AnalyticsApiDefinition, FileApiDefinition, JobApiDefinition, PlaceApiDefinition, ProfileApiDefinition)
            .forEach { it(scope, params) }
        assertEquals(AuthApiEnv.LOCAL, AuthApiEnv.of(BuildConfig.ENV))
    }

    @Test
    fun anUnknownKeyNamesTheKnownOnes() {
        val error = try {
            // The trailing null makes the try yield null when no exception comes, so error!! below
            // fails the test in that case.
            AuthApiEnv.of("nowhere"); null
        } catch (e: IllegalArgumentException) {
            e
        }
        assertTrue(error!!.message!!.contains("local"))
    }
}
