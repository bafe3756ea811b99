package com.mellevo.android

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import com.mellevo.kommon.atomic.AtomicDelegate
import com.mellevo.kommon.ktor.client.KtorClient
import com.mellevo.kommon.ktor.client.auth.AuthConfig
import com.mellevo.stubs.server.LocalBackend
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import splitties.init.AppCtxInitProvider

/**
 * The app's kommon clients as MellevoApplication's Koin definitions create them, against the local
 * backend reset to its seed. Robolectric creates the application before the manifest's providers
 * (so before appCtx is set), so the test installs the provider first and then runs
 * MellevoApplication.onCreate itself. Static state lives from test to test, so the one-time setups
 * that onCreate makes (Koin, AuthConfig) are undone around each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class ClientsTest : KoinComponent {

    @Before fun startApp() {
        LocalBackend.start()
        releaseApp()
        val context: Application = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(AppCtxInitProvider::class.java)
        MellevoApplication().apply {
            ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
                .apply { isAccessible = true }.invoke(this, context)
        }.onCreate()
    }

    @After fun releaseApp() {
        stopKoin()
        KtorClient.clientCreated = false
        val initialized = AuthConfig::class.java.getDeclaredField("initialized\$delegate").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        ((initialized.get(AuthConfig) as AtomicDelegate<*>).atomic.atomic as AtomicReference<Boolean>).set(false)
    }
}
