/*
 * Supplies the Facebook login manager, the requested "email" permission and a callback adapter
 * that maps login outcomes onto three lambdas. onTerminate runs first on every outcome; then
 * onFailure receives the error or onSuccess receives the access token, while a cancel calls only
 * onTerminate.
 */
package com.mellevo.android.util

import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

object FacebookConnect {
    val permissions = listOf("email")

    /**
     * The getter asks for the singleton on every access instead of holding it in a field.
     */
    val manager: LoginManager
        get() = LoginManager.getInstance()

    class Callback(
        private val onSuccess: (AccessToken) -> Unit,
        private val onFailure: (FacebookException) -> Unit,
        private val onTerminate: () -> Unit
    ) : FacebookCallback<LoginResult> {

        override fun onCancel() = onTerminate()

        override fun onError(error: FacebookException) {
            onTerminate()
            onFailure(error)
        }

        override fun onSuccess(result: LoginResult) {
            onTerminate()
            onSuccess(result.accessToken)
        }

    }

}
