/*
 * Declares two suspending profile lookups, each of which may return null, plus a non-suspending
 * logout.
 */
package com.mellevo.android.model

interface ProfileService {
    suspend fun getCurrentProfile(): Profile?

    suspend fun getUpToDateProfile(): Profile?

    fun logout()
}
