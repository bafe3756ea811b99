/*
 * Relays each checked-state change to the presenter's first-disclaimer handler; the button
 * argument itself is ignored.
 */
package com.mellevo.android.ui.main.events.event.register

import android.widget.CompoundButton

class Disclaimer1CheckedChangeListener(
    val presenter: RegisterFeature.Presenter
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        presenter.onDisclaimer1CheckedChanged(isChecked)
    }
}
