/*
 * Chooses a file extension for a content type, checking fixed overrides first.
 */
package com.mellevo.kommon.client.file.internals.extensions

import io.ktor.http.ContentType
import io.ktor.http.fileExtensions

private val preferredExtensions = mapOf(
    ContentType.Image.JPEG to "jpeg",
    ContentType.Image.PNG to "png"
)

/**
 * Falls back to Ktor's first registered extension, and first() throws when the list is empty.
 */
internal fun ContentType.preferredExtension(): String = preferredExtensions[this] ?: fileExtensions().first()
