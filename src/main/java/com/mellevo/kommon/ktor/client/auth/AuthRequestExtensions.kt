package com.mellevo.kommon.ktor.client.auth

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.util.AttributeKey

/**
 * An absent attribute reads as false, so requests stay unauthenticated unless useAuthentication()
 * was called.
 */
private val key = AttributeKey<Boolean>("usesAuthentication")

/**
 * Indicates if the request will be sent with the stored Authentication token.
 */
val HttpRequestBuilder.usesAuthentication: Boolean
    get() = attributes.getOrNull(key) ?: false

/**
 * Indicates that the request will be sent with the stored Authentication token.
 */
fun HttpRequestBuilder.useAuthentication() {
    attributes.put(key, true)
}
