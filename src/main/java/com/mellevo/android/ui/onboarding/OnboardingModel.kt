/*
 * Implements the onboarding model by delegating to services and APIs that Koin injects. Sign-up
 * creates the account through AccountApi, passing the device's default locale and a Date built
 * from the birth date parts. It then reads the current profile back from ProfileService and
 * returns it. Both updateProfile overloads send a profile patch stamped with the current time. The
 * remaining calls forward to analytics and to bookmark sync.
 */
package com.mellevo.android.ui.onboarding

import com.mellevo.android.model.AnalyticsService
import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.model.Location
import com.mellevo.android.model.Profile
import com.mellevo.android.model.ProfileService
import com.mellevo.android.ui.BaseModel
import com.mellevo.kommon.client.account.AccountApi
import com.mellevo.kommon.client.profile.ProfileApi
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.now
import com.mellevo.kommon.date.of

import java.util.Locale

import org.koin.core.inject

internal class OnboardingModel
    : BaseModel(),
    OnboardingFeature.Model
{
    // Koin's inject delegate resolves each dependency lazily, so nothing is looked up until a
    // method first touches it.
    private val account: AccountApi
        by inject()

    private val analytics: AnalyticsService
        by inject()

    private val profileApi: ProfileApi
        by inject()

    private val profileService: ProfileService
        by inject()

    private val jobBookmarksService: JobBookmarksService
        by inject()

    override suspend fun notifyUserChanged(profile: Profile) {
        analytics.notifyUserChanged(profile)
    }

    override suspend fun signup(
        firstName: String,
        lastName: String,
        birthDateYear: Int,
        birthDateMonth: Int,
        birthDateDayOfMonth: Int,
        city: Location,
        email: String,
        password: String
    ): Profile {
        // Locale.toString joins language and country with an underscore, for example en_US, or
        // gives just en when no country is set.
        val locale = Locale.getDefault().toString()
        val birthDate = Date.of(
            birthDateYear,
            birthDateMonth,
            birthDateDayOfMonth
        )
        // The result of account.signup is not used; the profile is fetched separately afterwards,
        // so the account must exist before the next call.
        account.signup(
            firstName,
            lastName,
            email,
            password,
            locale,
            birthDate
        )
        // The non-null assertion throws NullPointerException if ProfileService returns no profile
        // after the sign-up.
        return profileService.getUpToDateProfile()!!
    }

    override fun syncBookmarks() {
        jobBookmarksService.sendLocalBookmarks()
    }

    override suspend fun updateProfile(
        profileId: String,
        city: Location
    ) {
        // Only the city is patched; the other profile fields are left untouched
        profileApi.patchProfile(
            profileId,
            null,
            null,
            null,
            null,
            city.toApi(),
            Date.now()
        )
    }

    override suspend fun updateProfile(
        profileId: String,
        email: String,
        firstName: String,
        lastName: String,
        birthDateYear: Int,
        birthDateMonth: Int,
        birthDateDayOfMonth: Int,
        city: Location
    ) {
        // Arguments are positional: id, email, first name, last name, birth date, city, then a
        // Date.now() timestamp. This matches the city-only overload, which passes null in the four
        // field slots instead.
        profileApi.patchProfile(
            profileId,
            email,
            firstName,
            lastName,
            Date.of(
                birthDateYear,
                birthDateMonth,
                birthDateDayOfMonth
            ),
            city.toApi(),
            Date.now()
        )
    }
}
