/*
 * Implements the profile API as authenticated HTTP calls against the base URL from the
 * environment, covering the current profile, profile updates, job bookmarks, locale and job
 * applications. Each method builds a URL from baseUrl and a profile path, adds authentication
 * through useAuthentication, and has the client decode the response into the return type. The
 * client is built on the first request and then reused by every later call on the same instance.
 */
package com.mellevo.kommon.client.profile.internals

import com.mellevo.kommon.client.profile.ProfileApi
import com.mellevo.kommon.client.profile.internals.model.GetLocaleResponse
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.ktor.client.KtorClient
import com.mellevo.kommon.ktor.client.auth.useAuthentication
import com.mellevo.kommon.model.place.Location
import com.mellevo.kommon.model.profile.JobApplication
import com.mellevo.kommon.model.profile.JobBookmark
import com.mellevo.kommon.model.profile.Profile
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class ProfileApiImpl(env: ProfileApiEnv) : ProfileApi {

  companion object {
    /**
     * Shared by the three bookmark methods; profile "p1" gives "/api/profiles/p1/job-bookmarks",
     * and delete appends "/<jobId>".
     */
    fun baseJobBookmarkPath(profileId: String) = "/api/profiles/$profileId/job-bookmarks"
  }

  val baseUrl = env.baseUrl
  /**
   * Because of lazy, constructing this class builds no client; the first request does.
   */
  val http by lazy { createHttpClient() }

  override suspend fun getCurrentProfile(): Profile {
    return http.get<Profile>("$baseUrl/api/me") {
      useAuthentication()
    }
  }

  override suspend fun patchProfile(
      profileId: String,
      email: String?,
      firstName: String?,
      lastName: String?,
      birthDate: Date?,
      location: Location?,
      onboardingDate: Date?
  ): Unit {
    // Null arguments stay null in the sent Profile rather than being filled from the stored
    // profile, and the third Profile field is always sent as null.
    return http.patch("$baseUrl/api/profiles/$profileId") {
      useAuthentication()
      contentType(ContentType.Application.Json)
      // Onboarding is flagged only when an onboarding date is sent
      body = Profile(
          profileId,
          email,
          null,
          firstName,
          lastName,
          birthDate,
          location,
          if (onboardingDate != null) true else null,
          onboardingDate
      )
    }
  }

  override suspend fun getJobBookmarks(profileId: String): List<JobBookmark> {
    return http.get<List<JobBookmark>>("$baseUrl${baseJobBookmarkPath(profileId)}") {
      useAuthentication()
    }
  }

  override suspend fun postJobBookmark(
      profileId: String,
      jobId: String,
      bookmarkCreationDate: Date
  ): Unit {
    return http.post("$baseUrl${baseJobBookmarkPath(profileId)}") {
      useAuthentication()
      contentType(ContentType.Application.Json)
      // The body holds only the job id and date; the profile id travels in the path.
      body = JobBookmark(jobId, bookmarkCreationDate)
    }
  }

  override suspend fun deleteJobBookmark(
      profileId: String,
      jobId: String
  ): Unit {
    return http.delete("$baseUrl${baseJobBookmarkPath(profileId)}/$jobId") {
      useAuthentication()
    }
  }

  override suspend fun getLocale(profileId: String): String {
    // The locale comes wrapped in a response object, and only its locale field is returned.
    return http.get<GetLocaleResponse>("$baseUrl/api/profiles/$profileId/locale") {
      useAuthentication()
    }.locale
  }

  override suspend fun getJobApplications(profileId: String): List<JobApplication> {
    return http.get<List<JobApplication>>("$baseUrl/api/profiles/$profileId/job-applications") {
      useAuthentication()
    }
  }
}

/**
 * Creates the HTTP client of the profile API, with authentication. Every call creates a new client.
 */
internal fun createHttpClient(): HttpClient = KtorClient.create(hasAuthentication = true)
