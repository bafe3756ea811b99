package com.mellevo.kommon.client.file

import io.ktor.http.ContentType
import io.ktor.utils.io.ByteReadChannel

interface FileApi {

    /**
     * Files stay private unless isPublic is true; the extension is passed separately from
     * contentType.
     */
    suspend fun uploadFile(
        data: ByteReadChannel,
        contentType: ContentType,
        extension: String,
        isPublic: Boolean = false
    ): String

    companion object
}
