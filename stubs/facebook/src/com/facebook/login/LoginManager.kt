/*
 * Sign-in stand-in for the Facebook Android SDK's login (a sign-in service, not rebuilt). A login
 * starts FacebookLoginActivity for a result under the SDK's login request code; that screen answers
 * at once with the access token a test set in [LoginManager.testAccessToken], or with a cancel when
 * none is set. The app hands the result to its CallbackManager in onActivityResult, which calls the
 * FacebookCallback registered here. Under Robolectric a test relays the result:
 * shadowOf(activity).nextStartedActivityForResult, build FacebookLoginActivity with its intent, then
 * shadowOf(activity).receiveResult(intent, resultCode, resultIntent).
 */
package com.facebook.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        callbackManager.impl().registerCallback(LOGIN_REQUEST_CODE, object : CallbackManagerImpl.Callback {
            override fun onActivityResult(resultCode: Int, data: Intent?): Boolean {
                val token = data?.getStringExtra(FacebookLoginActivity.EXTRA_ACCESS_TOKEN)
                when {
                    resultCode == Activity.RESULT_OK && token != null -> callback.onSuccess(LoginResult(AccessToken(token)))
                    resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
                    else -> callback.onError(FacebookException("Login failed"))
                }
                return true
            }
        })
    }

    fun unregisterCallback(callbackManager: CallbackManager?) {
        callbackManager.impl().callbacks.remove(LOGIN_REQUEST_CODE)
    }

    @Suppress("UNUSED_PARAMETER")
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        activity.startActivityForResult(Intent(activity, FacebookLoginActivity::class.java), LOGIN_REQUEST_CODE)
    }

    private fun CallbackManager?.impl() = this as? CallbackManagerImpl
        ?: throw FacebookException("Unexpected CallbackManager, please use the provided Factory.")

    companion object {
        private val LOGIN_REQUEST_CODE get() = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
        private val instance = LoginManager()

        /** Test-facing: the access token the next login hands back; null makes it report a cancel. */
        @JvmStatic
        var testAccessToken: String? = null

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}

/** The stand-in login screen: answers at once with [LoginManager.testAccessToken], or cancels. */
class FacebookLoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = LoginManager.testAccessToken
        if (token != null) setResult(RESULT_OK, Intent().putExtra(EXTRA_ACCESS_TOKEN, token)) else setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN"
    }
}
