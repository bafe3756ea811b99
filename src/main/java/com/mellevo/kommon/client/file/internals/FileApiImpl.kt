/*
 * Uploads a file in three requests, all made from uploadFile. First, an authenticated JSON POST to
 * baseUrl/v1/file describes the file and returns a file id, an upload URL and a success URL. Next,
 * the bytes are sent by PUT to the upload URL. Finally, an authenticated POST goes to the success
 * URL. Each step awaits the one before it, so an exception stops all later steps.
 */
package com.mellevo.kommon.client.file.internals

import com.mellevo.kommon.client.file.FileApi
import com.mellevo.kommon.client.file.internals.model.PreUploadFilePayload
import com.mellevo.kommon.client.file.internals.model.PreUploadFileResponse
import com.mellevo.kommon.ktor.client.KtorClient
import com.mellevo.kommon.ktor.client.auth.useAuthentication
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteReadChannel

internal class FileApiImpl(
    env: FileApiEnv
) : FileApi {
    private val baseUrl: String = env.baseUrl

    /**
     * Created on first use and then shared by all three requests of every upload.
     */
    private val http by lazy { KtorClient.create() }

    private suspend fun doUploadFile(
        data: ByteReadChannel,
        uploadUrl: String,
        contentType: ContentType
    ) {
        http.put<Unit>(uploadUrl) {
            // The upload URL is pre-signed, so no default headers are sent with it
            headers.clear()
            // Hands the caller's channel to the request as its body. The content type declared
            // here is the same one sent in the pre-upload payload.
            body = object : OutgoingContent.ReadChannelContent() {
                override fun readFrom(): ByteReadChannel = data
                override val contentType: ContentType = contentType
            }
        }
    }

    private suspend fun postUploadFile(successUrl: String) {
        http.post<Unit>(successUrl) {
            useAuthentication()
        }
    }

    private suspend fun preUploadFile(payload: PreUploadFilePayload): PreUploadFileResponse {
        val url = "$baseUrl/v1/file"
        return http.post(url) {
            useAuthentication()
            contentType(ContentType.Application.Json)
            body = payload
        }
    }

    override suspend fun uploadFile(
        content: ByteReadChannel,
        contentType: ContentType,
        extension: String,
        isPublic: Boolean
    ): String {
        val payload = PreUploadFilePayload(
            contentType = contentType.toString(),
            fileExtension = extension,
            isPublic = isPublic
        )
        val response = preUploadFile(payload)
        val fileId = response.fileId
        val successUrl = response.successUrl
        val uploadUrl = response.uploadUrl
        doUploadFile(content, uploadUrl, contentType)
        postUploadFile(successUrl)
        // The id is returned only after the bytes are uploaded and the success URL has been
        // called.
        return fileId
    }

    private companion object
}
