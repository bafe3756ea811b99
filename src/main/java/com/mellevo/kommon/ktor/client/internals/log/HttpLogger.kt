/*
 * Formats HTTP traffic for the log. Headers become one "name: values" line each, and bodies are
 * shown as text, with JSON pretty-printed. A response is logged as one info line with its request
 * id, status, method and URL, followed by debug lines for its headers and body.
 */
package com.mellevo.kommon.ktor.client.internals.log

import com.mellevo.kommon.json.JsonPrettyPrinter
import com.mellevo.kommon.log.Log
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.http.contentType
import io.ktor.util.AttributeKey
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.core.readText

/**
 * Writes the requests and responses that LogFeature sees to the log, tagged with their request id.
 */
internal object HttpLogger {
    /**
     * Attribute under which a request carries its id, read back when the response is logged to
     * pair the two.
     */
    val REQUEST_ID = AttributeKey<String>("RequestId")

    val log = Log("HttpLogger")

    private const val ELLIPSIZE_LENGTH = 500

    /**
     * Returns null when there are no headers, so callers skip the Headers line; a header's values
     * are joined with ", ".
     */
    fun headersToString(entries: Set<Map.Entry<String, List<String>>>): String? =
        entries.takeIf { it.isNotEmpty() }?.joinToString("\n") { (name, values) -> "$name: ${values.joinToString()}" }

    /**
     * Text bodies as text (JSON indented); a streamed body only by its type and length.
     */
    fun requestBodyToString(content: OutgoingContent): String? = when (content) {
        is TextContent -> bodyText(content.contentType, content.text)
        is OutgoingContent.ByteArrayContent -> bodyText(content.contentType, String(content.bytes()))
        is OutgoingContent.NoContent -> null
        else -> "<${content.contentLength ?: "unknown"} bytes of ${content.contentType}>"
    }

    /**
     * Reads the whole remaining channel, so a body can be read only once through it.
     */
    suspend fun responseBodyToString(contentType: ContentType?, content: ByteReadChannel): String? =
        bodyText(contentType, content.readRemaining().readText())

    suspend fun logResponse(response: HttpResponse) {
        val request = response.call.request
        log.info("\uD83C\uDF0E\uD83D\uDD3D ${request.attributes.getOrNull(REQUEST_ID)} ${response.status.value} ${request.method.value} ${request.url}")
        headersToString(response.headers.entries())?.let { log.debug("Headers:\n$it") }
        responseBodyToString(response.contentType(), response.content)?.let { log.debug("Body:\n$it") }
    }

    /**
     * Text longer than 500 characters is cut to 499 characters plus an ellipsis, 500 in all;
     * shorter text is kept whole.
     */
    fun String.ellipsize(): String = if (length > ELLIPSIZE_LENGTH) take(ELLIPSIZE_LENGTH - 1) + "…" else this

    private fun bodyText(contentType: ContentType?, text: String): String? = when {
        text.isEmpty() -> null
        // Pretty-printing is tried only for a JSON content type whose trimmed text starts with a
        // character that JsonPrettyPrinter accepts as the start of JSON.
        contentType?.match(ContentType.Application.Json) == true && text.trim().first() in JsonPrettyPrinter.jsonFirstChars ->
            JsonPrettyPrinter.prettyPrint(text)
        else -> text
    }
}
