/*
 * Shared harness for Robolectric tests of the whole app. Before each test it starts the local
 * backend and repairs two pieces of wiring that Robolectric handles differently from a device.
 * After each test it destroys the leftover activities and calls releaseApp, which resets the
 * process-wide state set up by the application's onCreate, so the next test's fresh application
 * can set it up again. waitUntil drives the main looper for tests that wait on the app, and signIn
 * logs the seed account in through AuthApi.
 */
package com.mellevo.android

import android.app.Application
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.mellevo.kommon.atomic.AtomicDelegate
import com.mellevo.kommon.cache.MemoryCache
import com.mellevo.kommon.client.analytics.GoogleAnalytics
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.ktor.client.KtorClient
import com.mellevo.kommon.ktor.client.auth.AuthConfig
import com.mellevo.stubs.server.LocalBackend
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Credentials of the account the local backend seeds; signIn uses them by default.
 */
const val SEED_EMAIL = "camille.martin@example.com"
const val SEED_PASSWORD = "Mellevo2020!"

/**
 * Base of the tests that drive the app: Robolectric starts MellevoApplication from the manifest before each
 * test, the local backend serves from its seed, and after the test the app's one-time state is undone,
 * since static state lives from test to test under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest : KoinComponent {

    /**
     * The application Robolectric created for the current test; it is a new instance in each test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before fun startBackend() {
        LocalBackend.start()
        // Android creates the manifest's providers as the app starts, Robolectric on first use: Coil's hands it its context.
        app.contentResolver.acquireContentProviderClient("com.mellevo.android.coil")!!.close()
        // GoogleAnalytics registered its activity callbacks on the application of the test that first used it.
        val callback = GoogleAnalytics::class.java.getDeclaredField("callback").apply { isAccessible = true }
        // The callback object lives for the whole JVM, but each test has a new application, so it
        // is registered again here to keep activity events reaching it.
        app.registerActivityLifecycleCallbacks(callback.get(GoogleAnalytics) as Application.ActivityLifecycleCallbacks)
    }

    /**
     * The activities the test left open are destroyed, so that their presenters cancel the calls still running:
     * a late answer would update a view of theirs during the next test's setup, before its application exists.
     */
    @After fun release() {
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        // Activities are collected from every stage, from resumed down to created, so each one is
        // destroyed whatever state the test left it in.
        listOf(Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.STARTED, Stage.CREATED).flatMap { monitor.getActivitiesInStage(it) }
            .forEach { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }
        // The shared state is reset only after the activities' destroy callbacks have run.
        releaseApp()
    }

    /** Signs the seed account in, as the connect screen does. */
    fun signIn(email: String = SEED_EMAIL, password: String = SEED_PASSWORD) = runBlocking { get<AuthApi>().login(email, password) }

    /**
     * Runs the main looper, its clock moving 50 ms a step, until [condition] holds, while the app's
     * background work goes on.
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idleFor moves the looper's clock 50 ms and runs whatever became due, so delayed
            // posts fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            if (condition()) return
            // The deadline uses wall time, and a condition met in the round that passes the
            // deadline still counts.
            check(System.currentTimeMillis() < end) { "Condition not met within $timeoutMs ms" }
            // The real pause gives background threads time to answer between looper steps.
            Thread.sleep(20)
        }
    }
}

/** Undoes MellevoApplication.onCreate's one-time setups (Koin, AuthConfig) and the shared memory caches. */
fun releaseApp() {
    // Koin is stopped so that the next application can start it again.
    stopKoin()
    KtorClient.clientCreated = false
    // initialized is a delegated property. Its hidden delegate field is reached by reflection, and
    // the atomic flag inside is set back to false, as if setup had never run.
    val initialized = AuthConfig::class.java.getDeclaredField("initialized\$delegate").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    ((initialized.get(AuthConfig) as AtomicDelegate<*>).atomic.atomic as AtomicReference<Boolean>).set(false)
    // Emptied so that no cached data from one test reaches the next.
    MemoryCache.allMemoryCaches = emptyMap()
    // Ktor's OkHttp engine builds every client from one OkHttpClient of the JVM, whose pooled connections would
    // outlive the test; the backend closes them once idle, and OkHttp would send a later GET on a closed one.
    @Suppress("UNCHECKED_CAST")
    val prototype = Class.forName("io.ktor.client.engine.okhttp.OkHttpEngine").getDeclaredField("okHttpClientPrototype\$delegate").apply { isAccessible = true }.get(null) as Lazy<OkHttpClient>
    // Only an OkHttpClient that was already built holds connections; the isInitialized check
    // avoids creating one just to empty its pool.
    if (prototype.isInitialized()) prototype.value.connectionPool().evictAll()
}
