/*
 * Base for tests that need the app as it really starts: before each test the local backend is
 * started and left-over state is released, then a new MellevoApplication gets Robolectric's
 * application as its base context and runs onCreate. After each test the state is released again.
 */
package com.mellevo.android

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import com.mellevo.stubs.server.LocalBackend
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The app's kommon clients as MellevoApplication's Koin definitions create them, against the local
 * backend reset to its seed. The test runs MellevoApplication.onCreate itself, on Robolectric's
 * application, once the state that an earlier test left is undone: static state lives from test to
 * test, and onCreate's one-time setups (Koin, AuthConfig) refuse to run twice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class ClientsTest : KoinComponent {

    @Before fun startApp() {
        LocalBackend.start()
        releaseApp()
        val context: Application = RuntimeEnvironment.getApplication()
        MellevoApplication().apply {
            // attachBaseContext is protected in ContextWrapper, hence the reflection; a
            // ContextWrapper with no base context cannot serve the context calls that onCreate
            // makes.
            ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
                .apply { isAccessible = true }.invoke(this, context)
        }.onCreate()
    }

    @After fun release() = releaseApp()
}
