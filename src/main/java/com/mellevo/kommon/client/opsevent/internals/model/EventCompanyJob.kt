/*
 * Serializable job record with id and name; contractIds defaults to null, so input without that
 * key still decodes.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class EventCompanyJob(
    val id: String,
    val name: String,
    val contractIds: List<String>? = null
)
