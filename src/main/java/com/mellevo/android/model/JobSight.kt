package com.mellevo.android.model

import kotlinx.serialization.Serializable

@Serializable
class JobSight(
    val jobId: String,
    val sightDate: Long
) {
    // Two sights are the same when they concern the same job, whatever their date
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as JobSight
        return jobId == other.jobId
    }

    /**
     * Hashes only jobId to match equals, so a set keeps one sight per job.
     */
    override fun hashCode(): Int = jobId.hashCode()

    override fun toString(): String = "JobSight(jobId=$jobId, sightDate=$sightDate)"
}
