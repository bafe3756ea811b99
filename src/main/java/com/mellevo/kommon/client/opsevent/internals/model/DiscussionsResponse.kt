/*
 * Deserializable response whose required conversations array becomes a list of Discussion.
 */
package com.mellevo.kommon.client.opsevent.internals.model

import com.mellevo.kommon.model.opsevent.Discussion
import kotlinx.serialization.Serializable

@Serializable
internal data class DiscussionsResponse(
    val conversations: List<Discussion>
)
