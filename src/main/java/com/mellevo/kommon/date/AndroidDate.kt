/*
 * Converts Date's epoch milliseconds to and from threetenbp types, always going through a UTC
 * ZonedDateTime. Formatting therefore writes the UTC time, and parsing keeps only the instant.
 * Companion extensions build a Date from the system clock, an ISO string or calendar fields.
 */
package com.mellevo.kommon.date

import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

private val formatter by lazy { DateTimeFormatter.ISO_OFFSET_DATE_TIME }

private val utc by lazy { ZoneId.of("UTC") }

fun Date.format(): String = formatter.format(toZonedDateTime())

val Date.Companion.currentTimeMillis: Long
    get() = System.currentTimeMillis()

/**
 * The input's offset is applied and then dropped, so 10:00+02:00 and 08:00Z give equal Dates. Text
 * that lacks an offset makes the parse throw.
 */
fun Date.Companion.parse(isoOffsetDate: String): Date {
    val dateTime = OffsetDateTime.parse(isoOffsetDate)
    val time = dateTime.toInstant().toEpochMilli()
    return Date(time)
}

fun Date.Companion.now(): Date = Date(currentTimeMillis)

/**
 * Midnight UTC of that day; month is 1-based (1 is January).
 */
fun Date.Companion.of(year: Int, month: Int, dayOfMonth: Int): Date =
    Date(ZonedDateTime.of(year, month, dayOfMonth, 0, 0, 0, 0, utc).toInstant().toEpochMilli())

fun Date.toZonedDateTime(): ZonedDateTime {
    val instant = Instant.ofEpochMilli(time)
    return ZonedDateTime.ofInstant(instant, utc)
}
