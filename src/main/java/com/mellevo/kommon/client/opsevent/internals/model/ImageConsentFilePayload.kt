/*
 * Serializable model carrying one file image id under the fileImageId key.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class ImageConsentFilePayload(
    val fileImageId: String
)
