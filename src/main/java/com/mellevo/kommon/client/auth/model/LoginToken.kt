/*
 * Serializable token holding an id, an expiration value and a reusable flag.
 */
package com.mellevo.kommon.client.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginToken(
    val id: String,
    val expiration: Long,
    val reusable: Boolean
)
