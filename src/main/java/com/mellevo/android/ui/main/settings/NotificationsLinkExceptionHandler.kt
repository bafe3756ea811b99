/*
 * Handles uncaught failures from the notifications-link coroutine that SettingsPresenter launches.
 * It logs each failure through the presenter and shows an error snackbar on the presenter's view.
 */
package com.mellevo.android.ui.main.settings

import com.mellevo.android.extension.isCancellation
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class NotificationsLinkExceptionHandler(private val presenter: SettingsPresenter) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Cancelled coroutines are skipped, so the user sees a snackbar only for real failures.
        if (!exception.isCancellation) {
            presenter.log.error("Failed to open notifications link", exception)
            presenter.view.snackError()
        }
    }
}
