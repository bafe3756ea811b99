/*
 * Checks ProfileServiceImpl's caching with both APIs answered by proxies: a fetched profile is
 * reused until a forced refresh or a logout, and a logged-out user gets null without any fetch.
 */
package com.mellevo.android.model

import android.app.Application
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.profile.ProfileApi
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.of
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.mellevo.kommon.model.profile.Profile as ApiProfile

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileServiceImplTest {
    private var loggedIn = true
    private var fetches = 0

    /**
     * Every method of the proxy returns answer of the method's name, whatever its arguments. The
     * name is ignored here, so every AuthApi call returns loggedIn and every ProfileApi call
     * counts a fetch and returns one profile.
     */
    private inline fun <reified T> answering(crossinline answer: (String) -> Any?) =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    private val service = ProfileServiceImpl(
        answering<AuthApi> { loggedIn },
        answering<ProfileApi> { fetches++; ApiProfile("p1", email = "a@b.c", dateBirthday = Date.of(1990, 12, 31)) }
    )

    @Test
    fun theFetchedProfileIsCachedUntilRefreshOrLogout() = runBlocking {
        val profile = service.getCurrentProfile()!!
        assertEquals(listOf(1990, 12, 31), listOf(profile.birthDateYear, profile.birthDateMonth, profile.birthDateDayOfMonth))
        service.getCurrentProfile()
        assertEquals(1, fetches)

        service.getUpToDateProfile()
        assertEquals(2, fetches)
        service.logout()
        // Logout dropped the cached profile, so this call fetches again.
        service.getCurrentProfile()
        assertEquals(3, fetches)

        loggedIn = false
        assertNull(service.getCurrentProfile())
        assertEquals(3, fetches)
        service.logout()
    }
}
