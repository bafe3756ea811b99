/*
 * Loads the signed-in user's profile from the profile API and turns it into the app's Profile,
 * with the birth date split into UTC year, month and day. The result is kept in a single-entry
 * cache. getCurrentProfile returns the cached value when there is one. getUpToDateProfile and
 * logout clear the cache, so the next read goes back to the API.
 */
package com.mellevo.android.model

import com.mellevo.kommon.cache.SingleCache
import com.mellevo.kommon.cache.getMemoryCache
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.profile.ProfileApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.koin.core.KoinComponent
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.temporal.ChronoField

class ProfileServiceImpl(
        private val authApi: AuthApi,
        private val profileApi: ProfileApi,
        private val cache: SingleCache<Profile> = SingleCache(getMemoryCache("Profile"), "DefaultMemoryCacheKey")
) : ProfileService, KoinComponent, CoroutineScope by MainScope() {

    override suspend fun getCurrentProfile(): Profile? {
        // This check comes before the cache, so a cached profile is never returned while logged
        // out.
        if (!authApi.isLoggedIn()) return null
        cache.getOrNull()?.let { return it }
        val p = profileApi.getCurrentProfile()
        // Without a birthday, all three parts and birthDate stay null.
        val (dateOfBirthYear, dateOfBirthMonth, dateOfBirthDay) = p.dateBirthday?.run {
            // UTC keeps the day from shifting with the device time zone; for example, epoch millis
            // 0 gives 1970, 1, 1.
            val offsetDateTime = Instant.ofEpochMilli(time).atOffset(ZoneOffset.UTC)
            return@run listOf(
                    offsetDateTime.get(ChronoField.YEAR),
                    offsetDateTime.get(ChronoField.MONTH_OF_YEAR),
                    offsetDateTime.get(ChronoField.DAY_OF_MONTH)
            )
        } ?: listOf(null, null, null)
        return Profile(
                id = p.id,
                email = p.email,
                mobile = p.mobile,
                firstName = p.firstName,
                lastName = p.lastName,
                birthDate = p.dateBirthday?.time,
                birthDateYear = dateOfBirthYear,
                birthDateMonth = dateOfBirthMonth,
                birthDateDayOfMonth = dateOfBirthDay,
                location = p.location?.let { Location.of(it) }
        ).also { cache.set(it) }
    }

    override suspend fun getUpToDateProfile(): Profile? {
        cache.clear()
        return getCurrentProfile()
    }

    override fun logout() {
        cache.clear()
    }
}
