package com.mellevo.kommon.cache

import android.app.Application
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.modules.EmptyModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import splitties.init.AppCtxInitProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheTest {
    @Before
    fun appCtx() {
        Robolectric.setupContentProvider(AppCtxInitProvider::class.java)
    }

    private fun tokens() = FileCache("Tokens", StringSerializer, EmptyModule)

    @Test
    fun fileCacheKeepsValuesOnDiskBehindASharedMemoryCache() {
        tokens().set("token", "abc")
        val memory = getMemoryCache<String>("Tokens")
        assertEquals("abc", memory.getOrNull("token"))

        memory.clear("token")
        assertEquals("abc", tokens().getOrNull("token"))

        tokens().clear("token")
        memory.clear("token")
        assertNull(tokens().getOrNull("token"))
    }

}
