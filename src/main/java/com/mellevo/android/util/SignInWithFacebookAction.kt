package com.mellevo.android.util

import com.facebook.CallbackManager
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl

/**
 * Removes the login callback registered on the given callback manager.
 */
internal class SignInWithFacebookAction(
    private val callbackManager: CallbackManager
) : () -> Unit {

    override fun invoke() {
        // Reading this property calls LoginManager.getInstance(); the returned instance is
        // discarded.
        FacebookConnect.manager
        // Only CallbackManagerImpl exposes the callback map; any other CallbackManager throws
        // FacebookException.
        val impl = callbackManager as? CallbackManagerImpl
            ?: throw FacebookException("Unexpected CallbackManager, please use the provided Factory.")
        val requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
        impl.callbacks.remove(requestCode)
    }

}
