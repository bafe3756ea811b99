/*
 * Serializable set of job sights; equality by jobId keeps one sight per job.
 */
package com.mellevo.android.model

import kotlinx.serialization.Serializable

@Serializable
data class JobSights(
    val views: Set<JobSight>
)
