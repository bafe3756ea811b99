/*
 * Serializable set of bookmarks; equality by jobId keeps one bookmark per job.
 */
package com.mellevo.android.model

import kotlinx.serialization.Serializable

@Serializable
data class JobBookmarks(
    val bookmarks: Set<JobBookmark>
)
