/*
 * Decides where the app goes after the splash screen. login() fetches the profile, taking at least
 * 500 ms, and reports it to the model, then opens onboarding, the main view (calling syncBookmarks
 * first) or the welcome view. Errors other than cancellation are logged, tracked as
 * "Startup-Error" and shown as an alert, and retry() runs the same flow again.
 */
package com.mellevo.android.ui.startup

import com.mellevo.android.extension.isCancellation
import com.mellevo.android.extension.withMinimumDuration
import com.mellevo.android.ui.BasePresenter
import com.mellevo.kommon.log.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class StartupPresenter(
    private val model: StartupFeature.Model,
    private val view: StartupFeature.View
) : StartupFeature.Presenter, BasePresenter() {

    private val log = Log(this)

    override fun onViewDidLoad() {
        model.notifyScreenView()
        login()
    }

    override fun retry() {
        login()
    }

    fun login() {
        launch(CoroutineExceptionHandler { _, throwable ->
            if (!throwable.isCancellation) {
                log.error("Error on startup", throwable)
                view.showErrorAlert()
                model.notifyScreenView("Startup-Error")
            }
        }) {
            // Keeps the splash screen visible for at least 500 ms
            val profile = withMinimumDuration(500L) {
                model.getProfile()
            }
            model.notifyUserChanged(profile)

            // The null-safe call makes a null profile fail this test, so a missing user falls
            // through to the welcome view.
            if (profile?.requiresOnboarding() == true) {
                view.showOnboarding(profile)
            } else if (profile != null) {
                model.syncBookmarks()
                view.showMainView()
            } else {
                view.showWelcomeView()
            }
        }
    }

    override fun logout() {
        launch {
            model.logout()
            view.showWelcomeView()
        }
    }
}
