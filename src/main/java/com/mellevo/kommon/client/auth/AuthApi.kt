/*
 * Declares suspending calls for checking login state, logging in and out, lost-password requests
 * and getting login tokens.
 */
package com.mellevo.kommon.client.auth

import com.mellevo.kommon.client.auth.model.LoginToken

interface AuthApi {
    suspend fun isLoggedIn(): Boolean

    suspend fun logout()

    suspend fun postLostPassword(email: String)

    suspend fun login(
        login: String,
        password: String
    ): Unit

    suspend fun getLoginToken(durationSeconds: Long): LoginToken

    companion object
}
