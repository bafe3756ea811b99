/*
 * Sign-in stand-in for the Facebook Android SDK (a sign-in service, not rebuilt): the core types the
 * app calls. See login/LoginManager.kt for how a login is answered.
 */
package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

/** The access token a login hands back. */
class AccessToken(val token: String)

class FacebookException(message: String?) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

/** Routes an activity result to the callback registered for its request code. */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

object FacebookSdk {
    /** The first of the request codes the SDK uses for its activities (the next 100 are its too). */
    @JvmStatic
    fun getCallbackRequestCodeOffset(): Int = 0xface
}
