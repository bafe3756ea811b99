/*
 * Wraps the unregistration as a plain () -> Unit, so it can be handed to any code that expects a
 * cleanup function; each call goes to the shared FacebookConnect manager.
 */
package com.mellevo.android.util

import com.facebook.CallbackManager

/**
 * Removes the login callback registered on the given callback manager.
 */
internal class UnregisterFacebookCallbackAction(
    private val callbackManager: CallbackManager
) : () -> Unit {

    override fun invoke() {
        FacebookConnect.manager.unregisterCallback(callbackManager)
    }

}
