/*
 * Implements the job screen's model by handing each call to API clients and services injected
 * through Koin. Bookmark, seen and login calls pass straight through to a single collaborator.
 * getProfile and sendApplication first read the current profile, and a null profile throws there.
 * sendApplication looks up the profile's locale before posting the application, and uploadResume
 * streams the chosen document's content into a public file upload and returns the upload's
 * resulting string.
 */
package com.mellevo.android.ui.main.job

import android.net.Uri

import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.model.JobSightsService
import com.mellevo.android.model.ProfileService
import com.mellevo.android.ui.BaseModel
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.file.FileApi
import com.mellevo.kommon.client.job.JobApi
import com.mellevo.kommon.client.profile.ProfileApi

import io.ktor.http.ContentType
import io.ktor.http.fromFilePath
import io.ktor.utils.io.jvm.javaio.toByteReadChannel

import splitties.init.appCtx

import org.koin.core.inject

internal class JobModel() : BaseModel(), JobFeature.Model {
    private val auth: AuthApi by inject()
    private val file: FileApi by inject()
    private val job: JobApi by inject()
    val jobBookmarks: JobBookmarksService by inject()
    private val jobSights: JobSightsService by inject()
    private val profileApi: ProfileApi by inject()
    private val profileService: ProfileService by inject()
    override suspend fun getProfile(): JobFeature.Model.Profile {
        // The !! turns a missing current profile into a NullPointerException instead of a Profile
        // with empty fields.
        val profile = profileService.getCurrentProfile()!!
        return JobFeature.Model.Profile(
            email = profile.email,
            phone = profile.mobile
        )
    }
    override suspend fun isBookmarked(jobId: String): Boolean {
        return jobBookmarks.isBookmarked(jobId)
    }
    override suspend fun isLoggedIn(): Boolean {
        return auth.isLoggedIn()
    }
    override suspend fun sendApplication(
        jobId: String,
        email: String,
        phone: String,
        resumeFileId: String,
        message: String
    ) {
        val profileId = profileService.getCurrentProfile()!!.id
        // The locale is fetched from the profile id on every application, and only then is the
        // post made.
        val locale = profileApi.getLocale(profileId)
        job.postApplication(
            jobId = jobId,
            fromProfileId = profileId,
            locale = locale,
            email = email,
            phone = phone,
            resumeFileId = resumeFileId,
            message = message
        )
    }
    override suspend fun setBookmarked(jobId: String, bookmarked: Boolean) {
        // true saves the bookmark and false deletes it, so repeated calls with the same value
        // reach the service again.
        if (bookmarked) {
            jobBookmarks.saveBookmark(jobId)
        } else {
            jobBookmarks.deleteBookmark(jobId)
        }
    }
    override suspend fun setSeen(jobId: String) {
        jobSights.notifyJobSeen(jobId)
    }
    override suspend fun uploadResume(uri: Uri, fileName: String): String {
        return try {
            // openInputStream can return null, and that case becomes an Error that names the uri.
            val dataChannel = appCtx.contentResolver.openInputStream(uri)?.toByteReadChannel()
                ?: throw Error("Failed to open InputStream to resume Uri $uri")
            // first() throws if the file name's extension maps to no content type; the catch below
            // rewraps that failure too.
            val type = ContentType.fromFilePath(fileName).first()
            file.uploadFile(dataChannel, type, isPublic = true)
        } catch (e: Throwable) {
            throw Error("Failed to upload resume", e)
        }
    }
}
