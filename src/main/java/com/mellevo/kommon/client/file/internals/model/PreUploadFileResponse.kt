/*
 * Serializable holder for a file id plus its upload and success URLs.
 */
package com.mellevo.kommon.client.file.internals.model

import kotlinx.serialization.Serializable

@Serializable
data class PreUploadFileResponse(
    val fileId: String,
    val successUrl: String,
    val uploadUrl: String
)
