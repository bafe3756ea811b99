/*
 * Holds a user id, serialized under the name "user-id".
 */
package com.mellevo.kommon.ktor.client.internals.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthToken(
    @SerialName("user-id") val userId: String
)
