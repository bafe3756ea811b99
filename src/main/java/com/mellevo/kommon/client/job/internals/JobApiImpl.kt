/*
 * Implements JobApi as HTTP calls against the base URL taken from JobApiEnv. Two GETs fetch
 * contracts and jobs by comma-joined ids, and one POST sends a job application as JSON. All three
 * share one lazily built HttpClient.
 */
package com.mellevo.kommon.client.job.internals

import com.mellevo.kommon.client.job.JobApi
import com.mellevo.kommon.client.job.internals.model.JobApplicationPayload
import com.mellevo.kommon.ktor.client.KtorClient
import com.mellevo.kommon.ktor.client.auth.useAuthentication
import com.mellevo.kommon.model.job.Job
import com.mellevo.kommon.model.job.JobContract
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class JobApiImpl(env: JobApiEnv) : JobApi {
    private val baseUrl: String = env.baseUrl
    /**
     * The client is built on the first request, not at construction.
     */
    private val http: HttpClient by lazy { KtorClient.create(hasAuthentication = true) }

    override suspend fun getContracts(contractIds: List<String>?, locale: String?): List<JobContract> = http.get<List<JobContract>>("$baseUrl/api/contracts") {
        // A null list or locale leaves that query parameter out; ["a","b"] becomes ids=a,b.
        parameter("ids", contractIds?.joinToString(","))
        parameter("locale", locale)
    }

    override suspend fun getJobs(jobIds: List<String>): List<Job> = http.get<List<Job>>("$baseUrl/api/jobs") {
        parameter("ids", jobIds.joinToString(","))
    }

    override suspend fun postApplication(
        jobId: String,
        fromProfileId: String,
        locale: String,
        email: String,
        phone: String,
        resumeFileId: String,
        message: String
    ): Unit = http.post<Unit>("$baseUrl/api/jobs/$jobId/job-applications") {
        // Only the application POST calls useAuthentication; the two GETs do not.
        useAuthentication()
        contentType(ContentType.Application.Json)
        // Argument names are renamed in the payload: phone is sent as mobile and resumeFileId as
        // cv.
        body = JobApplicationPayload(
            profileId = fromProfileId,
            profileLocale = locale,
            email = email,
            mobile = phone,
            cv = resumeFileId,
            message = message
        )
    }

    companion object
}
