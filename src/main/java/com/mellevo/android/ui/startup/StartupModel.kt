/*
 * Startup model that hands each call straight to an injected service: the profile lookup, the
 * analytics user change, the bookmark sync and the auth logout. Every method is a one-line call
 * with no state of its own.
 */
package com.mellevo.android.ui.startup

import com.mellevo.android.model.AnalyticsService
import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.model.Profile
import com.mellevo.android.model.ProfileService
import com.mellevo.android.ui.BaseModel
import com.mellevo.kommon.client.auth.AuthApi
import org.koin.core.inject

class StartupModel : BaseModel(), StartupFeature.Model {

    /**
     * Koin's by inject resolves each service lazily on first access, so a service is not looked up
     * until its method is called.
     */
    private val profile: ProfileService by inject()
    private val analytics: AnalyticsService by inject()
    private val jobBookmarksService: JobBookmarksService by inject()
    private val auth: AuthApi by inject()

    override suspend fun getProfile() = profile.getCurrentProfile()
    override suspend fun notifyUserChanged(profile: Profile?) { analytics.notifyUserChanged(profile) }
    /**
     * Unlike its neighbours this call does not suspend, so it can run outside a coroutine.
     */
    override fun syncBookmarks() { jobBookmarksService.sendLocalBookmarks() }

    override suspend fun logout() { auth.logout() }
}
