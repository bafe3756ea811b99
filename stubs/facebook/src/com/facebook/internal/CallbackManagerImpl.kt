/*
 * Sign-in stand-in for the Facebook Android SDK: the CallbackManager that CallbackManager.Factory
 * creates, holding one callback per request code.
 */
package com.facebook.internal

import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookSdk

class CallbackManagerImpl : CallbackManager {
    val callbacks: MutableMap<Int, Callback> = HashMap()

    fun registerCallback(requestCode: Int, callback: Callback) {
        callbacks[requestCode] = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        callbacks[requestCode]?.onActivityResult(resultCode, data) ?: false

    interface Callback {
        fun onActivityResult(resultCode: Int, data: Intent?): Boolean
    }

    enum class RequestCodeOffset(private val offset: Int) {
        Login(0);

        fun toRequestCode(): Int = FacebookSdk.getCallbackRequestCodeOffset() + offset
    }
}
