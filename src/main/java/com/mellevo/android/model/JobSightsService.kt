/*
 * Contract to list job sights and record seen jobs; clear is not suspending.
 */
package com.mellevo.android.model

interface JobSightsService {
    suspend fun getJobSights(): Set<JobSight>
    suspend fun notifyJobSeen(jobId: String)
    fun clear()
}
