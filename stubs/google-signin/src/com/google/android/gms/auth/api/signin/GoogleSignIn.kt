/*
 * Sign-in stand-in for Google Sign-In (play-services-auth, a sign-in service, not rebuilt); its
 * results use the real ApiException, Status and Task from play-services-base/-tasks. The sign-in
 * intent opens SignInHubActivity, which answers at once with the server auth code a test set in
 * [GoogleSignIn.testServerAuthCode], or with a cancel (status 12501) when none is set; the app passes
 * the result data to getSignedInAccountFromIntent. Under Robolectric a test relays the result:
 * shadowOf(activity).nextStartedActivityForResult, build SignInHubActivity with its intent, then
 * shadowOf(activity).receiveResult(intent, resultCode, resultIntent).
 */
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    /** Test-facing: the server auth code the next sign-in hands back; null makes it report a cancel. */
    @JvmStatic
    var testServerAuthCode: String? = null

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    /** The signed-in account, or an [ApiException] with the sign-in's status code. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val code = data?.getStringExtra(SignInHubActivity.EXTRA_SERVER_AUTH_CODE)
        if (code != null) return Tasks.forResult(GoogleSignInAccount(code))
        val status = data?.getIntExtra(SignInHubActivity.EXTRA_STATUS_CODE, SIGN_IN_CANCELLED) ?: SIGN_IN_CANCELLED
        return Tasks.forException(ApiException(Status(status)))
    }

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    const val SIGN_IN_CANCELLED = 12501
}

class GoogleSignInAccount(val serverAuthCode: String?)

/** What a sign-in asks for; the stand-in always hands back the server auth code. */
class GoogleSignInOptions private constructor() {
    @Suppress("UNUSED_PARAMETER")
    class Builder(options: GoogleSignInOptions) {
        fun requestServerAuthCode(serverClientId: String) = this
        fun requestEmail() = this
        fun requestProfile() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

@Suppress("UNUSED_PARAMETER")
class GoogleSignInClient(private val context: Context, options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(context, SignInHubActivity::class.java)
}

/** The stand-in sign-in screen: answers at once with [GoogleSignIn.testServerAuthCode], or cancels. */
class SignInHubActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val code = GoogleSignIn.testServerAuthCode
        if (code != null) {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SERVER_AUTH_CODE, code))
        } else {
            setResult(RESULT_CANCELED, Intent().putExtra(EXTRA_STATUS_CODE, GoogleSignIn.SIGN_IN_CANCELLED))
        }
        finish()
    }

    companion object {
        const val EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.SERVER_AUTH_CODE"
        const val EXTRA_STATUS_CODE = "com.google.android.gms.auth.STATUS_CODE"
    }
}
