/*
 * Contract for the startup screen. The presenter drives navigation through the View, fetches data
 * through the Model, and handles the error dialog's retry and logout actions.
 */
package com.mellevo.android.ui.startup

import com.mellevo.android.model.Profile
import com.mellevo.android.ui.Mvp

interface StartupFeature {
	interface Presenter : Mvp.Presenter {
		fun retry()
		fun logout()
	}

	interface View {
		fun showMainView()
		fun showWelcomeView()
		fun showOnboarding(profile: Profile)
		fun showErrorAlert()
	}

	interface Model : Mvp.Model {
		suspend fun getProfile(): Profile?
		suspend fun notifyUserChanged(profile: Profile?)
		fun syncBookmarks()
		suspend fun logout()
	}
}
