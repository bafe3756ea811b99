/*
 * Declares an analytics client that is configured with application name, version, tracking id and
 * user id, records screen views through a suspending call, and sets the user.
 */
package com.mellevo.kommon.client.analytics

import com.mellevo.kommon.client.analytics.model.AnalyticsUserType

interface AnalyticsApi {
    fun configure(applicationName: String, applicationVersion: String, trackingId: String, uniqUserId: String)

    suspend fun collectScreenView(screenName: String)

    fun setUser(userId: String?, userType: AnalyticsUserType)

    companion object
}
