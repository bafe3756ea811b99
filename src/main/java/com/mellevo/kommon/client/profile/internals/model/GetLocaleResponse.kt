/*
 * Serializable response body holding a single locale string.
 */
package com.mellevo.kommon.client.profile.internals.model

import kotlinx.serialization.Serializable

@Serializable
internal data class GetLocaleResponse(val locale: String)
