package com.mellevo.kommon.client.account.internals.model

import kotlinx.serialization.Serializable

/**
 * The tokens that sign-up returns at the top level of its response.
 */
@Serializable
data class TokensResponse(
    val token: String,
    val refreshToken: String
)
