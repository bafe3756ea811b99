/*
 * Declares suspending profile operations: fetching the current profile, listing job applications,
 * listing, adding and deleting job bookmarks, reading a profile's locale, and patching profile
 * fields.
 */
package com.mellevo.kommon.client.profile

import com.mellevo.kommon.date.Date
import com.mellevo.kommon.model.place.Location
import com.mellevo.kommon.model.profile.JobApplication
import com.mellevo.kommon.model.profile.JobBookmark
import com.mellevo.kommon.model.profile.Profile

interface ProfileApi {

    suspend fun getCurrentProfile(): Profile

    suspend fun getJobApplications(profileId: String): List<JobApplication>

    suspend fun getJobBookmarks(profileId: String): List<JobBookmark>

    suspend fun postJobBookmark(profileId: String, jobId: String, bookmarkCreationDate: Date)

    suspend fun deleteJobBookmark(profileId: String, jobId: String)

    suspend fun getLocale(profileId: String): String

    /**
     * Each field after profileId is nullable; how a null argument is treated is left to the
     * implementing class.
     */
    suspend fun patchProfile(
        profileId: String,
        email: String?,
        firstName: String?,
        lastName: String?,
        birthDate: Date?,
        location: Location?,
        onboardingDate: Date?
    )

    /**
     * An empty companion object lets extension members be declared on ProfileApi.Companion.
     */
    companion object

}
