package com.mellevo.kommon.model.job

import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.OffsetDateSerializer
import com.mellevo.kommon.model.place.Location
import kotlinx.serialization.Serializable

/**
 * A job as the job API returns it; duration is the name of a duration constant, e.g. "SIXMONTHS".
 */
@Serializable
data class Job(
    val id: String,
    val title: String? = null,
    val company: JobCompany? = null,
    @Serializable(with = OffsetDateSerializer::class)
    val createdDate: Date? = null,
    val location: Location? = null,
    val contract: JobContract? = null,
    val duration: String? = null,
    val skills: List<String>? = null,
    val mission: String? = null,
    val profile: String? = null,
    @Serializable(with = OffsetDateSerializer::class)
    val startDate: Date? = null,
    val degree: String? = null,
    val domain: JobDomain? = null,
    val externalUrl: String? = null,
    val online: Boolean = false
)
