package com.mellevo.android.ui.startup

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.ui.LONG_WAIT
import com.mellevo.android.ui.main.MainActivity
import com.mellevo.android.ui.onboarding.OnboardingActivity
import com.mellevo.android.ui.signInLackingFields
import com.mellevo.android.ui.startedBy
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.texts
import com.mellevo.android.ui.welcome.WelcomeActivity
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.stubs.server.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartupTest : AppTest() {

    private fun routeFromSplash(): Class<out Activity>? {
        val splash = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        waitUntil(LONG_WAIT) { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity.component?.className?.let { Class.forName(it) as Class<out Activity> }
    }

    @Test fun withNoTokenTheSplashOpensWelcome() {
        assertEquals(WelcomeActivity::class.java, routeFromSplash())
    }

    @Test fun aSignedInOnboardedAccountOpensMain() {
        signIn()
        assertEquals(MainActivity::class.java, routeFromSplash())
    }

    @Test fun aProfileThatNeedsOnboardingOpensOnboarding() {
        signInLackingFields()
        assertEquals(OnboardingActivity::class.java, routeFromSplash())
    }

    /** With the profile service down, the splash shows its alert; returns the splash and the alert. */
    private fun splashOnFailingBackend(): Pair<StartupActivity, AlertDialog> {
        signIn()
        LocalBackend.fail("profile")
        val splash = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        waitUntil(LONG_WAIT) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.window!!.decorView.texts().containsAll(listOf(
            app.getString(R.string.startup_alert_error_title), app.getString(R.string.startup_alert_error_message))))
        return splash to alert
    }

    @Test fun onABackendFailureTheAlertsRetryRoutesAgain() {
        val (splash, alert) = splashOnFailingBackend()
        LocalBackend.reset()
        signIn()
        tap(alert.getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil(LONG_WAIT) { startedBy(splash) != null }
        assertEquals(MainActivity::class.java.name, startedBy(splash))
    }

    @Test fun onABackendFailureTheAlertsLogoutEndsOnWelcomeWithTheTokensCleared() {
        val (splash, alert) = splashOnFailingBackend()
        tap(alert.getButton(DialogInterface.BUTTON_NEGATIVE))
        waitUntil(LONG_WAIT) { startedBy(splash) != null }
        assertEquals(WelcomeActivity::class.java.name, startedBy(splash))
        assertFalse(runBlocking { get<AuthApi>().isLoggedIn() })
    }
}
