/*
 * Implements the connect model by handing each operation to a service that Koin injects lazily. A
 * credential login goes to the auth API. Facebook and Google connects go to the account API along
 * with the device locale. Analytics and bookmark sync go to their own services.
 */
package com.mellevo.android.ui.connect

import com.mellevo.android.model.AnalyticsService
import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.model.Profile
import com.mellevo.android.model.ProfileService
import com.mellevo.android.ui.BaseModel
import com.mellevo.kommon.client.account.AccountApi
import com.mellevo.kommon.client.auth.AuthApi
import java.util.Locale
import org.koin.core.inject

class ConnectModel : BaseModel(), ConnectFeature.Model {
    private val account by inject<AccountApi>()
    private val auth by inject<AuthApi>()
    private val profile: ProfileService by inject()
    private val analytics: AnalyticsService by inject()
    private val jobBookmarksService: JobBookmarksService by inject()

    override suspend fun login(login: String, password: String) {
        auth.login(login, password)
    }

    /**
     * The !! throws a NullPointerException when ProfileService has no current profile, so this
     * either returns a non-null Profile or fails.
     */
    override suspend fun getProfile() = profile.getCurrentProfile()!!

    override suspend fun connectFacebook(accessToken: String) {
        // Locale.toString gives forms such as en_US, which are sent together with the token.
        account.connectFacebook(accessToken, Locale.getDefault().toString())
    }

    override suspend fun connectGoogle(authCode: String) {
        account.connectGoogle(authCode, Locale.getDefault().toString())
    }

    override suspend fun notifyUserChanged(profile: Profile?) {
        analytics.notifyUserChanged(profile)
    }

    override fun syncBookmarks() {
        jobBookmarksService.sendLocalBookmarks()
    }
}
