/*
 * Receives logout notices; onUnexpectedLogout follows a failed 401 recovery.
 */
package com.mellevo.kommon.ktor.client.auth

interface LogoutListener {
    fun onLogout(): Unit

    fun onUnexpectedLogout(): Unit
}
