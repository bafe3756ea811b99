/*
 * Declares a suspending upload of channel content that returns a String result.
 */
package com.mellevo.kommon.client.file

import com.mellevo.kommon.client.file.internals.extensions.preferredExtension
import io.ktor.http.ContentType
import io.ktor.utils.io.ByteReadChannel

interface FileApi {

    suspend fun uploadFile(
        content: ByteReadChannel,
        contentType: ContentType,
        extension: String = contentType.preferredExtension(),
        isPublic: Boolean = false
    ): String

    companion object
}
