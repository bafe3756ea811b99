// Stand-in for the app's servers (local backend in stubs/server): small JSON, date and text helpers.
package com.mellevo.stubs.server

import java.text.Normalizer
import java.time.Instant
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonConfiguration
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonLiteral
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal val json = Json(JsonConfiguration.Stable)

/** An answer that is not 2xx; the message goes out as `{"status", "message"}`. */
class HttpError(val status: Int, message: String) : Exception(message)

internal fun parse(text: String): JsonElement =
    try { json.parseJson(text) } catch (e: Exception) { throw HttpError(400, "Malformed JSON: ${e.message}") }

internal fun str(value: String?): JsonElement = if (value == null) JsonNull else JsonLiteral(value)
internal fun num(value: Number): JsonElement = JsonLiteral(value)
internal fun bool(value: Boolean): JsonElement = JsonLiteral(value)
internal fun obj(vararg pairs: Pair<String, JsonElement>) = JsonObject(linkedMapOf(*pairs))
internal fun arr(items: List<JsonElement>) = JsonArray(items)
internal fun JsonObject.merged(pairs: Map<String, JsonElement>) = JsonObject(content + pairs)

/** The text of a member, null when it is missing, null or not a primitive. */
internal fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/** The text of a member that the call requires; a 400 when it is missing or blank. */
internal fun JsonObject.required(key: String): String =
    text(key)?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "Missing field '$key'")

internal fun JsonElement.asObject(what: String = "body"): JsonObject =
    this as? JsonObject ?: throw HttpError(400, "The $what must be a JSON object")

/** Follows a dotted path ("location.city") through objects; arrays on the way are flattened. */
internal fun JsonElement.at(path: String): List<JsonElement> =
    path.split('.').fold(listOf(this)) { found, key ->
        found.flatMap { if (it is JsonArray) it.content else listOf(it) }
            .mapNotNull { (it as? JsonObject)?.get(key) }
    }.flatMap { if (it is JsonArray) it.content else listOf(it) }.filter { !it.isNull }

/** ISO-8601 with an offset, as the app writes and reads it. */
internal fun iso(instant: Instant): String = instant.truncatedTo(ChronoUnit.MILLIS).toString()

internal fun parseDate(text: String, field: String): Instant =
    try { OffsetDateTime.parse(text).toInstant() } catch (e: Exception) { throw HttpError(400, "Field '$field' is not an ISO-8601 date with an offset") }

/** Lower case without accents, so that "lyon" finds "Lyon" and "ile" finds "Île". */
internal fun fold(text: String): String =
    Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").toLowerCase()

internal fun words(text: String): List<String> = fold(text).split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

/** Great-circle distance in metres. */
internal fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2).let { it * it }
    return 2 * 6371000.0 * Math.asin(Math.sqrt(a))
}
