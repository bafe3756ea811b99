/*
 * Declares suspending account calls: password sign-up, and connecting through a Facebook access
 * token or a Google auth code, each with a locale.
 */
package com.mellevo.kommon.client.account

import com.mellevo.kommon.date.Date

interface AccountApi {
    suspend fun signup(firstName: String, lastName: String, username: String, password: String, locale: String, birthdate: Date)
    suspend fun connectFacebook(accessToken: String, locale: String)
    suspend fun connectGoogle(authCode: String, locale: String)

    companion object
}
