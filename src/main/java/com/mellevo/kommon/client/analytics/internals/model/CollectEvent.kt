/*
 * Holds one screen-view hit, serialized under short wire keys; of its fields only the user id may
 * be null.
 */
package com.mellevo.kommon.client.analytics.internals.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CollectEvent(
    @SerialName("an") val applicationName: String,
    @SerialName("av") val applicationVersion: String,
    @SerialName("sn") val screenName: String,
    @SerialName("tid") val trackingId: String,
    @SerialName("wct") val mellevoCreatorType: String,
    @SerialName("wui") val mellevoUserId: String?,
    @SerialName("wuuid") val mellevoUniqUserId: String
) {
    /**
     * These three are body properties, not constructor parameters, so each instance carries the
     * same fixed values.
     */
    @SerialName("ds") val dataSource: String = "apps"
    @SerialName("t") val hitType: String = "screenview"
    @SerialName("v") val version: Int = 1
}
