/*
 * Robolectric tests of the settings tab: which rows show when signed in or out, the log-in round
 * trip through ConnectActivity, account pages opened with a short-lived login token, the error
 * snackbar when that token fails, the legal, rate and share links, and log-out. openSettings
 * builds MainActivity and selects the tab through the bottom navigation. row finds a row by its
 * text in the whole view tree, hidden views included, so visibility can be asserted. opened polls
 * for and then consumes the next started activity. Analytics hits recorded by the stub backend are
 * read by their screen-name parameter.
 */
package com.mellevo.android.ui.main.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.SEED_EMAIL
import com.mellevo.android.model.JobSightsService
import com.mellevo.android.model.Profile
import com.mellevo.android.ui.connect.ConnectActivity
import com.mellevo.android.ui.main.MainActivity
import com.mellevo.android.ui.main.MainView
import com.mellevo.android.ui.startup.StartupActivity
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.tree
import com.mellevo.android.ui.welcome.WelcomeActivity
import com.mellevo.android.ui.withText
import com.mellevo.kommon.cache.getMemoryCache
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.stubs.server.LocalBackend
import com.mellevo.stubs.server.text
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {

    private lateinit var main: MainActivity
    private val signedInRows = listOf(R.string.main_settings_email, R.string.main_settings_notifications,
        R.string.main_settings_download_data, R.string.main_settings_delete_account, R.string.main_settings_logout)
    /**
     * Resolves the seed account's id at each access, and single throws unless exactly one account
     * has the seed e-mail.
     */
    private val account get() = LocalBackend.accounts().single { it.email == SEED_EMAIL }.id

    /** Opens the main screen with [intent] and selects the settings tab, as the user does. */
    private fun openSettings(intent: Intent = Intent(app, MainActivity::class.java)): SettingsFragment {
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        main.view.bottomNavigation.selectedItemId = MainView.SETTINGS
        // Row lookups need the fragment's view, so the helper waits until it exists before
        // returning.
        return (main.currentFragment as SettingsFragment).also { waitUntil { it.view != null } }
    }

    /**
     * shownOnly = false also finds hidden rows. first throws if no TextView carries the resource's
     * text.
     */
    private fun SettingsFragment.row(text: Int) = requireView().tree(shownOnly = false).first { (it as? TextView)?.text?.toString() == getString(text) }

    /**
     * True only when the log-in row's visibility is the opposite of the sign-in state and all five
     * account rows match it.
     */
    private fun SettingsFragment.shows(signedIn: Boolean) =
        row(R.string.main_settings_login).isVisible != signedIn && signedInRows.all { row(it).isVisible == signedIn }

    private fun opened(): Intent {
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        return shadowOf(main).nextStartedActivity
    }

    private fun hits(screen: String) = LocalBackend.analyticsHits().filter { it.text("sn") == screen }

    @Test fun theRowsFollowTheSignInStateAndALogInMadeElsewhere() {
        val settings = openSettings()
        // Opening the tab sends a screen hit, which the stub backend records.
        waitUntil { hits("Settings").isNotEmpty() }
        assertTrue(settings.shows(signedIn = false))

        signIn()
        // Signing in here does not reach the open tab. Switching away and back makes it read the
        // state again.
        main.view.bottomNavigation.selectedItemId = MainView.SEARCH
        main.view.bottomNavigation.selectedItemId = MainView.SETTINGS
        waitUntil { settings.shows(signedIn = true) }
    }

    @Test fun logInOpensTheConnectScreenInLogInModeAndTheRowsFollowItsResult() {
        val settings = openSettings()
        tap(settings.row(R.string.main_settings_login))
        val connect = opened()
        assertEquals(ConnectActivity::class.java.name, connect.component?.className)
        assertFalse(connect.getBooleanExtra("isSignupMode", true))
        // Building the screen from the captured intent checks that the extra really shows the
        // log-in title.
        val screen = Robolectric.buildActivity(ConnectActivity::class.java, connect).setup().get()
        assertTrue(screen.window.decorView.withText(screen.getString(R.string.connect_title_login))!!.isShown)

        signIn()
        // The session exists before RESULT_OK arrives, so the rows can switch to the signed-in
        // set.
        shadowOf(main).receiveResult(connect, Activity.RESULT_OK, null)
        waitUntil { settings.shows(signedIn = true) }
    }

    @Test fun accountPagesOpenWithAFreshLoginTokenFromTheBackend() {
        signIn()
        val settings = openSettings()
        waitUntil { settings.shows(signedIn = true) }
        val pages = mapOf(R.string.main_settings_email to "security", R.string.main_settings_notifications to "notifications",
            R.string.main_settings_download_data to "privacy/download", R.string.main_settings_delete_account to "privacy/deletion")
        for ((row, page) in pages) {
            tap(settings.row(row))
            val link = opened()
            val issued = LocalBackend.loginTokens().last()
            assertEquals(account, issued.accountId)
            // The token must expire 55 to 60 seconds from now, and the range allows for time spent
            // in the test.
            assertTrue(issued.expiration - Instant.now().epochSecond in 55..60)
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertEquals("https://account.mellevo.com/$page?login-token=${issued.id}", link.dataString)
        }
        // Four taps gave four distinct token ids, so no token is reused between pages.
        assertEquals(4, LocalBackend.loginTokens().map { it.id }.toSet().size)
    }

    @Test fun aFailedLoginTokenGoesThroughEachRowsHandlerToTheErrorMessage() {
        signIn()
        val settings = openSettings()
        waitUntil { settings.shows(signedIn = true) }
        // With auth failing, every token request fails and no page may open.
        LocalBackend.fail("auth")
        val snack = { main.window.decorView.withText(main.getString(R.string.global_snack_error)) }
        for (row in listOf(R.string.main_settings_email, R.string.main_settings_notifications,
                R.string.main_settings_download_data, R.string.main_settings_delete_account)) {
            tap(settings.row(row))
            // The snackbar must appear and then go away before the next row is tapped, so each
            // row's own error is observed rather than a leftover one.
            waitUntil { snack() != null }
            waitUntil { snack() == null }
        }
        // Null here means no row started any activity despite the four taps.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test fun legalPagesRateAndShareOpenTheirLinks() {
        val settings = openSettings()
        val play = "https://play.google.com/store/apps/details?id=${app.packageName}"
        val links = mapOf(R.string.main_settings_tos to "https://legal.mellevo.com/cgu",
            R.string.main_settings_privacy_policy to "https://legal.mellevo.com/privacy-policy/jobs",
            R.string.main_settings_legal_notice to "https://legal.mellevo.com/legal-notice",
            R.string.main_settings_rate to "market://details?id=${app.packageName}")
        for ((row, link) in links) {
            tap(settings.row(row))
            // Action and data are compared as one pair, so a mismatch shows both.
            assertEquals(Intent.ACTION_VIEW to link, opened().let { it.action to it.dataString })
        }

        tap(settings.row(R.string.main_settings_share))
        val share = opened()
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", play, "Mellevo"),
            listOf(share.action, share.type, share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_SUBJECT)))

        // Without a store app, rating opens the store's web page.
        shadowOf(app).checkActivities(true)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(play)), browser)
        tap(settings.row(R.string.main_settings_rate))
        assertEquals(play, opened().dataString)
    }

    @Test fun logOutClearsTheSessionAndTheRowsSwitchToSignedOut() {
        signIn()
        // Going through StartupActivity and reusing the intent it launches opens the main screen
        // as a real launch does.
        val splash = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val settings = openSettings(shadowOf(splash).nextStartedActivity)
        // A sight is recorded first so that log-out can be shown to clear it.
        runBlocking { get<JobSightsService>().notifyJobSeen("job-01") }
        waitUntil { settings.shows(signedIn = true) && hits("Settings").isNotEmpty() }
        // While signed in, the hits carry the account id in their wui parameter.
        assertEquals(account, hits("Settings").last().text("wui"))

        tap(settings.row(R.string.main_settings_logout))
        val welcome = opened()
        assertEquals(WelcomeActivity::class.java.name, welcome.component?.className)
        assertTrue(main.isFinishing)
        runBlocking {
            assertFalse(get<AuthApi>().isLoggedIn())
            assertTrue(get<JobSightsService>().getJobSights().isEmpty())
        }
        // The cached profile under the default key must be gone after log-out.
        assertNull(getMemoryCache<Profile>("Profile").getOrNull("DefaultMemoryCacheKey"))

        // The backend now sees a visitor, and the settings tab shows the signed-out rows.
        val before = LocalBackend.analyticsHits().size
        Robolectric.buildActivity(WelcomeActivity::class.java, welcome).setup()
        waitUntil { LocalBackend.analyticsHits().size > before }
        val hit = LocalBackend.analyticsHits().last()
        // After log-out, a hit has no account id and is marked as a visitor.
        assertEquals(listOf(null, "visitor"), listOf(hit.text("wui"), hit.text("wct")))
        val again = openSettings()
        // Idling one second lets the new tab settle before its rows are checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertTrue(again.shows(signedIn = false))
    }
}
