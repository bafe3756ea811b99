/*
 * Serializable request body giving a file's content type, extension and visibility.
 */
package com.mellevo.kommon.client.file.internals.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PreUploadFilePayload(
    val contentType: String,
    val fileExtension: String,
    @SerialName("public")
    val isPublic: Boolean
)
