/*
 * Serializable response holding a single url string.
 */
package com.mellevo.kommon.client.file.internals.model

import kotlinx.serialization.Serializable

@Serializable
data class GetFileResponse(val url: String)
