/*
 * Calls the presenter's last-name unfocus handler only when the watched view loses focus; gaining
 * focus does nothing.
 */
package com.mellevo.android.ui.main.events.event.register

import android.view.View

class LastNameUnfocusedListener(
    val presenter: RegisterFeature.Presenter
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) presenter.onLastNameInputUnfocused()
    }
}
