package com.mellevo.android.ui.main.job

/**
 * Declared as a fun interface so callers can pass a lambda.
 */
internal fun interface MessageCallback {
    fun onMessage(message: String)
}
