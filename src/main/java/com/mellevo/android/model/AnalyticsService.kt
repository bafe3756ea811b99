/*
 * Receives user changes, with null for no profile, and screen views.
 */
package com.mellevo.android.model

interface AnalyticsService {

	fun notifyUserChanged(profile: Profile?)
	fun notifyScreenView(screenName: String)
}
