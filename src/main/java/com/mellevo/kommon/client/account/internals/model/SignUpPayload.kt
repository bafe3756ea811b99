/*
 * Serializable sign-up request body; the birthdate is stored as dateBirthday and encoded through
 * OffsetDateSerializer instead of Date's default serializer.
 */
package com.mellevo.kommon.client.account.internals.model

import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.OffsetDateSerializer
import kotlinx.serialization.Serializable

@Serializable
data class SignUpPayload(
    val firstName: String,
    val lastName: String,
    val appId: String,
    val username: String,
    val password: String,
    val locale: String,
    @Serializable(with = OffsetDateSerializer::class) val dateBirthday: Date
)
