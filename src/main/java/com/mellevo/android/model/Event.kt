/*
 * Parcelable event record holding type, status, place, timing and attached jobs, each stored as a
 * nested Parcelable summary.
 */
package com.mellevo.android.model

import android.os.Parcelable
import com.mellevo.kommon.model.opsevent.EventStatus
import com.mellevo.kommon.model.opsevent.EventType
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Event(
    val id: String,
    val date: Long,
    val month: String,
    val day: String,
    val type: EventType,
    val status: EventStatus,
    val jobs: List<Job>,
    val location: String,
    val schedule: String,
    val startDateTime: Long,
    val endDateTime: Long,
    val stepTimes: List<String>,
    val thumbnail: String
) : Parcelable {

    /**
     * Parcelize can write the jobs list only because Job is Parcelable too; name is its only
     * non-null field.
     */
    @Parcelize
    data class Job(
        val city: String?,
        val contract: String?,
        val degree: String?,
        val domain: String?,
        val name: String
    ) : Parcelable
}
