/*
 * Launches the app twice, first as a visitor and then signed in with a profile that needs
 * onboarding. It checks the screen views the local backend records for each launch and that all
 * hits carry one wuuid.
 */
package com.mellevo.android.ui

import com.mellevo.android.AppTest
import com.mellevo.android.ui.startup.StartupActivity
import com.mellevo.stubs.server.LocalBackend
import com.mellevo.stubs.server.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AnalyticsTest : AppTest() {

    /** Opens the splash and then the screen it routes to. */
    private fun launchApp() {
        val splash = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        waitUntil(LONG_WAIT) { startedBy(splash) != null }
        // Consumes the splash's started intent and builds the activity it names.
        open<android.app.Activity>(shadowOf(splash).nextStartedActivity)
    }

    /** The screen, user type and user id of each screen view the backend received. */
    private fun views() = LocalBackend.analyticsHits().map { hit -> listOf("sn", "wct", "wui").map { hit.text(it) } }

    @Test fun screenViewsReachCollectWithTheVisitorOrTheSignedInIdentity() {
        launchApp()
        waitUntil(LONG_WAIT) { views().size == 2 }
        assertEquals(listOf(listOf("Startup", "visitor", null), listOf("Welcome", "visitor", null)), views())

        val id = signInLackingFields()
        launchApp()
        waitUntil(LONG_WAIT) { views().size == 4 }
        // The second launch logs Startup and then, for a profile lacking fields, Onboarding with
        // the account id.
        assertEquals(listOf("Onboarding", "profile", id), views()[3])
        assertEquals(1, LocalBackend.analyticsHits().map { it.getPrimitive("wuuid").content }.distinct().size)
    }
}
