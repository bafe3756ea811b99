/*
 * An instant stored as epoch milliseconds, ordered by that value alone. It can be parcelled, and
 * it is serialized as an ISO offset string.
 */
package com.mellevo.kommon.date

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

@Suppress("NO_ACTUAL_CLASS_MEMBER_FOR_EXPECTED_CLASS")
@Parcelize
@Serializable(with = OffsetDateSerializer::class)
class Date(val time: Long) : Comparable<Date>, Parcelable {

    companion object { }

    override fun compareTo(other: Date): Int = time.compareTo(other.time)

    // Equal only to instances of exactly the same class with the same time
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || Date::class != other::class) return false
        return time == (other as Date).time
    }

    /**
     * Hashes the field that equals compares, so the two agree.
     */
    override fun hashCode(): Int = time.hashCode()

    override fun toString(): String = "Date(time=$time)"
}
