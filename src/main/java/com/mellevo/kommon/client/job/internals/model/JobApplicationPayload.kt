package com.mellevo.kommon.client.job.internals.model

import kotlinx.serialization.Serializable

/**
 * Property names become the JSON keys, so renaming one changes the wire format.
 */
@Serializable
data class JobApplicationPayload(
    val profileId: String,
    val profileLocale: String,
    val email: String,
    val mobile: String,
    val cv: String,
    val message: String
) {
    // Serialized, but kept out of equals, hashCode and toString
    val applicationSource: String = "mobile"
}
