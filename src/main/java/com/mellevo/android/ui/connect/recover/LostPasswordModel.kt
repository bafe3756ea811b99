/*
 * Sends the password-reset request for an email through the injected AuthApi; any failure
 * propagates to the caller.
 */
package com.mellevo.android.ui.connect.recover

import com.mellevo.android.ui.BaseModel
import com.mellevo.kommon.client.auth.AuthApi
import org.koin.core.inject

class LostPasswordModel : BaseModel(), LostPasswordFeature.Model {
    private val auth: AuthApi by inject()

    override suspend fun resetPassword(email: String) {
        auth.postLostPassword(email)
    }
}
