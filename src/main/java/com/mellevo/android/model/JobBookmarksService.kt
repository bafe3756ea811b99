/*
 * Suspending contract to list, check, save and delete bookmarks by job ID; sendLocalBookmarks
 * alone is not suspending.
 */
package com.mellevo.android.model

interface JobBookmarksService {
    suspend fun getBookmarks(ignoreCache: Boolean = false): Set<JobBookmark>
    suspend fun isBookmarked(jobId: String): Boolean
    suspend fun saveBookmark(jobId: String)
    suspend fun deleteBookmark(jobId: String)
    fun sendLocalBookmarks()
}
