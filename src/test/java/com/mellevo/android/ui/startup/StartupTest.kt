package com.mellevo.android.ui.startup

import android.app.Activity
import com.mellevo.android.AppTest
import com.mellevo.android.ui.main.MainActivity
import com.mellevo.android.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartupTest : AppTest() {

    private fun routeFromSplash(): Class<out Activity>? {
        val splash = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity.component?.className?.let { Class.forName(it) as Class<out Activity> }
    }

    @Test fun withNoTokenTheSplashOpensWelcome() {
        assertEquals(WelcomeActivity::class.java, routeFromSplash())
    }

    @Test fun aSignedInOnboardedAccountOpensMain() {
        signIn()
        assertEquals(MainActivity::class.java, routeFromSplash())
    }
}
