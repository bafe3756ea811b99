// Stand-in for the app's servers (local backend in stubs/server): the Algolia search engine over the
// jobs and events that the backend holds. It computes each answer from the query it is sent.
package com.mellevo.stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Records in ranking order, each with "objectID" and, when placed, "_geoloc" {lat, lng}. */
class SearchIndex(val records: List<JsonObject>, private val searchable: List<String>) {

    /** Answers POST /1/indexes/{index}/query with the given parameters. */
    fun query(params: JsonObject): JsonObject {
        val query = params.text("query").orEmpty()
        val terms = words(query)
        val filter = params.text("filters")?.takeIf { it.isNotBlank() }?.let { FilterParser(it).parse() }
        val facets = facetGroups(params["facetFilters"])
        val around = params.text("aroundLatLng")?.takeIf { it.isNotBlank() }?.let(::latLng)
        val radius = params.text("aroundRadius")?.let {
            if (it == "all") null else it.toDoubleOrNull() ?: throw HttpError(400, "aroundRadius must be an integer or \"all\"")
        }
        val page = params.int("page") ?: 0
        val hitsPerPage = params.int("hitsPerPage") ?: 20
        if (page < 0 || hitsPerPage !in 0..1000) throw HttpError(400, "page must be >= 0 and hitsPerPage within 0..1000")

        var found = records.filter { record ->
            matchesText(record, terms) && (filter?.invoke(record) ?: true) && facets.all { group -> group.any { it(record) } }
        }
        // The order here is distance alone; Algolia's default ranking puts its typo criterion
        // ahead of geo and its textual criteria after it.
        if (around != null) {
            // With a position, only placed records count, nearest first, within the radius if one is given.
            found = found.mapNotNull { record ->
                record.at("_geoloc").mapNotNull { it as? JsonObject }
                    .mapNotNull { g -> g.double("lat")?.let { lat -> g.double("lng")?.let { lng -> distance(around.first, around.second, lat, lng) } } }
                    .min()?.let { record to it }
            }.filter { radius == null || it.second <= radius }.sortedBy { it.second }.map { it.first }
        }

        val nbPages = if (hitsPerPage == 0) 0 else (found.size + hitsPerPage - 1) / hitsPerPage
        val retrieve = (params["attributesToRetrieve"] as? JsonArray)?.map { (it as JsonPrimitive).content }
        val hits = found.drop(page * hitsPerPage).take(hitsPerPage).map { record ->
            if (retrieve == null || "*" in retrieve) record
            else JsonObject(record.content.filterKeys { it == "objectID" || it in retrieve })
        }
        // The answer has no processingTimeMS or params, and hits get no _highlightResult, all of
        // which Algolia adds by default.
        return obj(
            "hits" to arr(hits), "nbHits" to num(found.size), "page" to num(page), "nbPages" to num(nbPages),
            "hitsPerPage" to num(hitsPerPage), "query" to str(query)
        )
    }

    /** Every word of the query is the start of a word of a searchable attribute. */
    private fun matchesText(record: JsonObject, terms: List<String>): Boolean {
        if (terms.isEmpty()) return true
        val recordWords = searchable.flatMap { path -> record.at(path).mapNotNull { (it as? JsonPrimitive)?.contentOrNull } }.flatMap(::words)
        // Every query word must be a prefix of some record word, with no typo tolerance; Algolia
        // by default treats only the last word as a prefix and tolerates typos.
        return terms.all { term -> recordWords.any { it.startsWith(term) } }
    }

    private fun latLng(text: String): Pair<Double, Double> {
        val parts = text.split(',').map { it.trim().toDoubleOrNull() }
        if (parts.size != 2 || parts.any { it == null }) throw HttpError(400, "aroundLatLng must be \"lat, lng\"")
        return parts[0]!! to parts[1]!!
    }

    /** facetFilters: items AND-ed together, each a "facet:value" string or an OR-list of them. */
    private fun facetGroups(element: kotlinx.serialization.json.JsonElement?): List<List<(JsonObject) -> Boolean>> {
        val items = when (element) {
            null, is kotlinx.serialization.json.JsonNull -> emptyList()
            is JsonArray -> element.content
            else -> listOf(element)
        }
        return items.map { item ->
            val entries = if (item is JsonArray) item.content else listOf(item)
            entries.map { entry ->
                val text = (entry as? JsonPrimitive)?.contentOrNull ?: throw HttpError(400, "facetFilters items are strings or lists of strings")
                val colon = text.indexOf(':').takeIf { it > 0 } ?: throw HttpError(400, "Facet filter '$text' is not facet:value")
                val value = text.substring(colon + 1)
                val negated = value.startsWith("-")
                val test: (JsonObject) -> Boolean = { record -> valueMatches(record, text.substring(0, colon), value.removePrefix("-")) != negated }
                test
            }
        }
    }
}

/** An attribute holds the value: equal text, a nested object's "id", or an element of a list. */
internal fun valueMatches(record: JsonObject, attribute: String, value: String): Boolean =
    record.at(attribute).any { v ->
        val content = if (v is JsonObject) v.text("id") else (v as? JsonPrimitive)?.contentOrNull
        content != null && fold(content) == fold(value)
    }

private fun JsonObject.int(key: String): Int? = text(key)?.let { it.toIntOrNull() ?: throw HttpError(400, "$key must be an integer") }
private fun JsonObject.double(key: String): Double? = text(key)?.toDoubleOrNull()

/**
 * The `filters` syntax: `attr:value`, `attr:"quoted value"`, `attr:low TO high`, `attr <op> number`
 * with <, <=, =, !=, >=, >, joined by AND, OR, NOT and parentheses (OR binds looser than AND).
 */
private class FilterParser(private val text: String) {
    private val tokens = Regex("\"(?:[^\"\\\\]|\\\\.)*\"|[()]|<=|>=|!=|[<>=:]|[^\\s()<>=!:\"]+").findAll(text).map { it.value }.toList()
    private var at = 0

    fun parse(): (JsonObject) -> Boolean {
        if (tokens.sumBy { it.length } != text.count { !it.isWhitespace() }) fail("unexpected character")
        return or().also { if (at < tokens.size) fail("unexpected '${tokens[at]}'") }
    }

    private fun or(): (JsonObject) -> Boolean {
        val parts = mutableListOf(and())
        while (peek() == "OR") { at++; parts += and() }
        return { r -> parts.any { it(r) } }
    }

    private fun and(): (JsonObject) -> Boolean {
        val parts = mutableListOf(unary())
        while (peek() == "AND") { at++; parts += unary() }
        return { r -> parts.all { it(r) } }
    }

    private fun unary(): (JsonObject) -> Boolean = when (peek()) {
        "NOT" -> { at++; val inner = unary(); pred { r -> !inner(r) } }
        "(" -> { at++; or().also { expect(")") } }
        else -> condition()
    }

    private fun condition(): (JsonObject) -> Boolean {
        val attribute = value()
        return when (val op = next()) {
            ":" -> {
                val v = value()
                if (peek() == "TO") {
                    at++
                    val low = number(v); val high = number(value())
                    pred { r -> numbers(r, attribute).any { it in low..high } }
                } else pred { r -> valueMatches(r, attribute, v) }
            }
            "<", "<=", "=", "!=", ">=", ">" -> {
                val n = number(value())
                when (op) {
                    "<" -> pred { r -> numbers(r, attribute).any { it < n } }
                    "<=" -> pred { r -> numbers(r, attribute).any { it <= n } }
                    "=" -> pred { r -> numbers(r, attribute).any { it == n } }
                    "!=" -> pred { r -> numbers(r, attribute).none { it == n } }
                    ">=" -> pred { r -> numbers(r, attribute).any { it >= n } }
                    else -> pred { r -> numbers(r, attribute).any { it > n } }
                }
            }
            else -> fail("expected ':' or a comparison after '$attribute', found '$op'")
        }
    }

    private fun pred(test: (JsonObject) -> Boolean) = test

    private fun numbers(record: JsonObject, attribute: String) =
        record.at(attribute).mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull() }

    private fun number(token: String) = token.toDoubleOrNull() ?: fail("'$token' is not a number")
    private fun peek() = tokens.getOrNull(at)
    private fun next() = tokens.getOrNull(at++) ?: fail("unexpected end")
    private fun expect(token: String) { if (next() != token) fail("expected '$token'") }
    private fun value(): String {
        val token = next()
        if (token in listOf("(", ")", ":", "<", "<=", "=", "!=", ">=", ">")) fail("unexpected '$token'")
        return if (token.startsWith("\"")) token.substring(1, token.length - 1).replace(Regex("\\\\(.)"), "$1") else token
    }
    private fun fail(message: String): Nothing = throw HttpError(400, "filters: $message in \"$text\"")
}
