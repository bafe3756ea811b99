/*
 * Serializable body of two consent flags, both required and encoded under their property names.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class ConsentsPayload(
    val imageConsent: Boolean,
    val rightsConsent: Boolean
)
