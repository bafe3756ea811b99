/*
 * Answers login status, fetches a login token id and logs out, each by delegating to a
 * Koin-injected AuthApi.
 */
package com.mellevo.android.ui.main.settings

import com.mellevo.android.ui.BaseModel
import com.mellevo.kommon.client.auth.AuthApi
import org.koin.core.inject

internal class SettingsModel : BaseModel(), SettingsFeature.Model {
    val auth: AuthApi by inject()

    override suspend fun isLoggedIn(): Boolean = auth.isLoggedIn()

    /**
     * Returns only the id of the token that getLoginToken(60) returns.
     */
    override suspend fun getLoginToken(): String = auth.getLoginToken(60).id

    override suspend fun logout() {
        auth.logout()
    }
}
