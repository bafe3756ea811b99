package com.mellevo.android.ui.main.job

/**
 * Implemented by the parent fragment that receives the edited message.
 */
internal interface MessageCallback {
    fun onMessage(message: String)
}
