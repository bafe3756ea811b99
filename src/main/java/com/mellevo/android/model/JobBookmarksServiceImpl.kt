/*
 * Job bookmarks are stored in a local JSON file while logged out and on the profile server while
 * logged in, and each public call picks a side by checking the auth state at call time. Each side
 * keeps an in-memory set cache. The local cache is filled on the first successful file read and
 * replaced on every local write. The remote cache is refetched every five minutes by a background
 * loop and patched in place on save and delete. After login, sendLocalBookmarks posts each local
 * bookmark to the server, removes it from the file, then clears the remote cache so the next read
 * refetches.
 */
package com.mellevo.android.model

import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.profile.ProfileApi
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.now
import com.mellevo.kommon.files.FileNotFoundException
import com.mellevo.kommon.files.Path
import com.mellevo.kommon.files.file
import com.mellevo.kommon.files.read
import com.mellevo.kommon.files.write
import com.mellevo.kommon.log.Log

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import org.koin.core.KoinComponent
import org.koin.core.inject
import org.threeten.bp.Duration

/**
 * Coroutines started by launch here, including the refresh loop and the upload, run in MainScope,
 * which uses the main dispatcher and a supervisor job.
 */
class JobBookmarksServiceImpl : JobBookmarksService, KoinComponent, CoroutineScope by MainScope() {

    private val log = Log(this)

    private val auth by inject<AuthApi>()
    private val profileApi by inject<ProfileApi>()
    private val profileService by inject<ProfileService>()

    private val json = Json.plain

    private val localBookmarks = Path.FolderPath().file("JobBookmarks.json")
    /**
     * Null means the file has not been read yet. A missing file returns an empty set without
     * filling this, so later reads try the file again.
     */
    private var localBookmarksCache: Set<JobBookmark>? = null

    private var remoteBookmarksCache: Set<JobBookmark>? = null

    init {
        // Refreshes the remote bookmarks cache every five minutes while logged in.
        launch {
            while (true) {
                try {
                    // Passing ignoreCache = true always fetches, and readRemoteBookmarks then
                    // replaces remoteBookmarksCache.
                    if (auth.isLoggedIn()) getRemoteBookmarks(ignoreCache = true)
                } catch (e: Throwable) {
                    log.error("Failed to refresh remote bookmarks cache", e)
                } finally {
                    // The delay sits in finally, so a failed refresh still waits five minutes
                    // before the next try instead of retrying at once.
                    delay(Duration.ofMinutes(5).toMillis())
                }
            }
        }
    }

    /**
     * Matches on jobId alone, so a bookmark's stored time does not affect the result.
     */
    override suspend fun isBookmarked(jobId: String): Boolean =
        getBookmarks().map(JobBookmark::jobId).contains(jobId)

    override suspend fun getBookmarks(ignoreCache: Boolean): Set<JobBookmark> = if (auth.isLoggedIn()) getRemoteBookmarks(ignoreCache) else getLocalBookmarks()

    private fun getLocalBookmarks(): Set<JobBookmark> {
        // Only FileNotFoundException becomes an empty set. Any other read or parse error reaches
        // the caller.
        return localBookmarksCache ?: try {
            val jobBookmarks = json.parse(JobBookmarks.serializer(), localBookmarks.read())
            localBookmarksCache = jobBookmarks.bookmarks
            jobBookmarks.bookmarks
        } catch (e: FileNotFoundException) {
            null
        } ?: emptySet()
    }

    private suspend fun getRemoteBookmarks(ignoreCache: Boolean): Set<JobBookmark> = if (ignoreCache || remoteBookmarksCache == null) readRemoteBookmarks() else remoteBookmarksCache!!

    private suspend fun readRemoteBookmarks(): Set<JobBookmark> {
        // A record whose conversion throws is logged and dropped, so one bad entry does not fail
        // the whole list.
        val bookmarks = profileApi.getJobBookmarks(profileService.getCurrentProfile()!!.id).mapNotNull { remoteBookmark ->
            try {
                JobBookmark(remoteBookmark.jobId, remoteBookmark.createdDate.time)
            } catch (e: Throwable) {
                log.error("Failed to convert $remoteBookmark", e)
                null
            }
        }.toSet()
        this.remoteBookmarksCache = bookmarks
        return bookmarks
    }

    override suspend fun saveBookmark(jobId: String) {
        if (auth.isLoggedIn()) saveRemoteBookmark(jobId) else saveLocalBookmark(jobId)
    }

    override suspend fun deleteBookmark(jobId: String) = if (auth.isLoggedIn()) deleteRemoteBookmark(jobId) else deleteLocalBookmark(jobId)

    private fun saveLocalBookmark(jobId: String) {
        // The whole updated set is serialized and written back, replacing the file's previous
        // contents.
        val bookmarks = getLocalBookmarks() + JobBookmark(jobId, System.currentTimeMillis())
        localBookmarksCache = bookmarks
        localBookmarks.write(json.stringify(JobBookmarks.serializer(), JobBookmarks(bookmarks)))
    }

    private fun deleteLocalBookmark(jobId: String) {
        val bookmarks = getLocalBookmarks().filterNot { it.jobId == jobId }.toSet()
        localBookmarksCache = bookmarks
        localBookmarks.write(json.stringify(JobBookmarks.serializer(), JobBookmarks(bookmarks)))
    }

    private suspend fun saveRemoteBookmark(jobId: String) {
        val now = Date.now()
        // The same Date value is used for the cached bookmark and the posted one. The cache is
        // updated before the post is sent.
        remoteBookmarksCache = getRemoteBookmarks(ignoreCache = false) + JobBookmark(jobId, now.time)
        profileApi.postJobBookmark(profileService.getCurrentProfile()!!.id, jobId, now)
    }

    private suspend fun deleteRemoteBookmark(jobId: String) {
        remoteBookmarksCache = getRemoteBookmarks(ignoreCache = false).filterNot { it.jobId == jobId }.toSet()
        profileApi.deleteJobBookmark(profileService.getCurrentProfile()!!.id, jobId)
    }

    override fun sendLocalBookmarks() {
        launch(CoroutineExceptionHandler { _, throwable ->
            log.error("Failed to send local bookmarks", throwable)
        }) {
            if (!auth.isLoggedIn()) return@launch
            // Each bookmark is uploaded in its own concurrent async. It is removed from the file
            // only after its post returns, so any that fail stay local.
            getLocalBookmarks().map { bookmark ->
                val jobId = bookmark.jobId
                async {
                    try {
                    saveRemoteBookmark(jobId)
                    deleteLocalBookmark(jobId)
                    } catch (throwable: Throwable) {
                        // Caught here: a failed async would cancel the other uploads and skip the reset below.
                        log.error("Failed to send local bookmark for $jobId", throwable)
                    }
                }
            }.awaitAll()
            // Nulling the cache makes the next remote read fetch the server's list, which includes
            // the uploaded bookmarks.
            resetCache()
        }
    }

    private fun resetCache() {
        remoteBookmarksCache = null
    }
}
