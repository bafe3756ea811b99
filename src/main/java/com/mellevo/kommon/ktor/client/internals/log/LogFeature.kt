/*
 * Adds request and response logging and error enrichment to a Ktor HttpClient. At the send
 * Monitoring phase, each request gets a random id and is logged with its method, URL, headers and
 * body, and the same data is left as a Bugsnag breadcrumb. Send failures are wrapped in
 * RequestException with the request context attached. A phase placed ahead of all other response
 * phases turns ResponseException into BadResponseException carrying request and response details.
 * A ResponseObserver logs successful responses.
 */
package com.mellevo.kommon.ktor.client.internals.log

import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.mellevo.kommon.ktor.client.error.BadResponseException
import com.mellevo.kommon.ktor.client.error.HttpException
import com.mellevo.kommon.ktor.client.error.RequestException
import io.ktor.client.HttpClient
import io.ktor.client.features.observer.wrapWithContent
import io.ktor.client.features.HttpClientFeature
import io.ktor.client.features.ResponseException
import io.ktor.client.features.observer.ResponseObserver
import io.ktor.client.request.HttpSendPipeline
import io.ktor.client.statement.HttpResponse
import io.ktor.client.utils.EmptyContent
import io.ktor.http.URLBuilder
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.http.encodeURLQueryComponent
import io.ktor.http.fullPath
import io.ktor.http.content.OutgoingContent
import io.ktor.http.isSuccess
import io.ktor.util.AttributeKey
import io.ktor.util.pipeline.PipelinePhase
import io.ktor.util.split
import java.util.concurrent.CancellationException
import kotlin.random.Random

/**
 * The constructor is private, so instances come only from Feature.prepare.
 */
internal class LogFeature private constructor() {

    companion object Feature : HttpClientFeature<Unit, LogFeature> {
        override val key: AttributeKey<LogFeature> = AttributeKey("LogFeature")

        /**
         * The block runs against Unit, so there is no configuration and nothing from it is stored
         * on the instance.
         */
        override fun prepare(block: Unit.() -> Unit): LogFeature = LogFeature().also { Unit.block() }

        override fun install(feature: LogFeature, scope: HttpClient) {
            scope.sendPipeline.intercept(HttpSendPipeline.Monitoring) {
                // Initialize request context
                val request = this.context
                // Six upper-case hexadecimal digits
                val requestId = Random.nextInt(0xFFFFFF)
                    .toString(16)
                    .padStart(6, '0')
                    .toUpperCase()
                // For example, a draw of 0xAB becomes "ab", is padded to "0000ab" and upper-cased
                // to "0000AB" before it is stored in the request attributes.
                request.attributes.put(HttpLogger.REQUEST_ID, requestId)

                val method = request.method.value
                val url = request.url.buildString()

                HttpLogger.log.info("\uD83C\uDF0E\uD83D\uDD3C\uD83D\uDE80 $requestId $method $url")
                val headers = HttpLogger.headersToString(request.headers.entries())
                headers?.let { HttpLogger.log.debug("Headers:\n$headers") }
                // body dumped
                var body: String? = null
                val requestBody = request.body
                // Only OutgoingContent can be rendered as text; any other body leaves body null,
                // so the breadcrumb's body entry is null too.
                if (requestBody is OutgoingContent) {
                    body = HttpLogger.requestBodyToString(requestBody)
                    body?.let { HttpLogger.log.debug("Body:\n$it") }
                } else {
                    val type = request.body::class
                    HttpLogger.log.error("Unexpected request body of type ${type.simpleName}")
                }

                Bugsnag.getClient().leaveBreadcrumb(
                    "HTTP Request",
                    BreadcrumbType.REQUEST,
                    mapOf(
                        "requestId" to requestId,
                        "verb" to method,
                        "url" to url,
                        "headers" to headers,
                        "body" to with(HttpLogger) { body?.ellipsize() }
                    )
                )

                // Everything after this interceptor in the send pipeline runs inside proceed, so
                // its failures surface in this catch.
                try {
                    this.proceed()
                } catch (exception: Throwable) {
                    // Coroutine cancellation is rethrown unchanged so it is never reported as a
                    // request failure.
                    if (exception is CancellationException) throw exception

                    throw RequestException(exception).apply {
                        context("requestUrl", request.url.asString())
                        context("requestHeaders", HttpLogger.headersToString(request.headers.entries()))
                        // A body that is not OutgoingContent is reported as EmptyContent.
                        context("requestBody", HttpLogger.requestBodyToString(request.body as? OutgoingContent ?: EmptyContent))
                    }
                }
            }

            val phase = PipelinePhase("LogResponsePhase")
            // Putting the phase before the first existing phase means every later response
            // interceptor runs inside this proceed, so their ResponseException reaches the catch
            // below.
            scope.responsePipeline.insertPhaseBefore(scope.responsePipeline.items.first(), phase)
            scope.responsePipeline.intercept(phase) {
                try {
                    this.proceed()
                } catch (exception: ResponseException) {
                    // The body channel can be read only once, so it is split in two: one copy for
                    // the log and one for the exception's response info.
                    val (loggedContent, reportedContent) = exception.response.content.split(scope)
                    HttpLogger.logResponse(this.context.wrapWithContent(loggedContent).response)

                    throw BadResponseException(exception).apply {       // Would not be better to throw original one ? To not mess existing code which catches supported exceptions ?
                        context("requestUrl", exception.response.call.request.url.fullPath)
                        context("requestHeaders", HttpLogger.headersToString(exception.response.call.request.headers.entries()))
                        context("requestBody", HttpLogger.requestBodyToString(exception.response.call.request.content))
                    }.withResponseInfo(this.context.wrapWithContent(reportedContent).response)
                }
            }

            // Only success statuses are logged here; failed responses that raise ResponseException
            // are logged in the catch above.
            ResponseObserver.install(ResponseObserver { response ->
                if (response.status.isSuccess()) HttpLogger.logResponse(response)
            }, scope)
        }

        /**
         * Attaches status, headers and body to the exception's context and returns the same
         * exception, so it can be chained onto a throw.
         */
        suspend fun HttpException.withResponseInfo(response: HttpResponse): HttpException {
            return apply {
                context("responseStatus", response.status.value)
                context("responseHeaders", HttpLogger.headersToString(response.headers.entries()))
                context("responseBody", HttpLogger.responseBodyToString(response.contentType(), response.content))
            }
        }

        private fun URLBuilder.asString(): String = StringBuilder().run {
            append(protocol.name)
            append("://")
            append(host)
            if (port != 0 && port != protocol.defaultPort) {
                append(":")
                append(port)
            }
            // Adds a separator when the path is non-blank but lacks a leading slash, so "api"
            // becomes "/api".
            if (encodedPath.isNotBlank() && !encodedPath.startsWith("/")) {
                append("/")
            }
            append(encodedPath)

            val queryParameters = parameters.entries()
            // trailingQuery keeps a bare "?" even when there are no parameters.
            if (queryParameters.isNotEmpty() || trailingQuery) {
                append("?")
            }
            if (queryParameters.isNotEmpty()) {
                // For example, a→[1, 2] and b→[] give "a=1&a=2&b"; keys and values are encoded
                // with spaces turned into "+".
                append(queryParameters.joinToString("&") { (key, value) ->
                    val encodedKey = key.encodeURLParameter(spaceToPlus = true)

                    // Each value of the list is written as its own key=value pair.
                    if (value.isEmpty()) encodedKey else value.joinToString("&") {
                        "$encodedKey=${it.encodeURLParameter(spaceToPlus = true)}"
                    }
                })
            }

            if (fragment.isNotEmpty()) {
                append("#")
                // The fragment is encoded with the query-component rules before it is appended.
                append(fragment.encodeURLQueryComponent())
            }

            toString()
        }
    }
}
