/*
 * Declares suspending job operations: fetching jobs or contracts by id, and posting an application
 * that points to a resume file id.
 */
package com.mellevo.kommon.client.job

import com.mellevo.kommon.model.job.Job
import com.mellevo.kommon.model.job.JobContract

interface JobApi {

    suspend fun getJobs(jobIds: List<String>): List<Job>

    /**
     * Because locale has no default, callers that omit contractIds must pass locale by name.
     */
    suspend fun getContracts(contractIds: List<String>? = null, locale: String?): List<JobContract>

    suspend fun postApplication(
        jobId: String,
        fromProfileId: String,
        locale: String,
        email: String,
        phone: String,
        resumeFileId: String,
        message: String
    )

    /**
     * The empty companion lets extension functions attach to JobApi.Companion.
     */
    companion object
}
