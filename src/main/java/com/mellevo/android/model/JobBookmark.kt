package com.mellevo.android.model

import kotlinx.serialization.Serializable

@Serializable
class JobBookmark(
    val jobId: String,
    val creationDate: Long
) {
    // Two bookmarks are the same when they point to the same job, whatever their creation date
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as JobBookmark
        return jobId == other.jobId
    }

    /**
     * Hashes only jobId to match equals, so a set keeps one bookmark per job.
     */
    override fun hashCode(): Int = jobId.hashCode()

    override fun toString(): String = "JobBookmark(jobId=$jobId, creationDate=$creationDate)"
}
