/*
 * Serializable company entry with id, name, recruiters and jobs; none has a default, so each must
 * be present.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class EventCompany(
    val id: String,
    val name: String,
    val recruiters: List<EventCompanyRecruiter>,
    val jobs: List<EventCompanyJob>
)
