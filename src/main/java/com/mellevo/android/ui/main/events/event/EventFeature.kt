/*
 * Declares the event screen contract: the presenter receives share, save, register and job-click
 * actions and answers through the view's callbacks.
 */
package com.mellevo.android.ui.main.events.event

import com.mellevo.android.model.Event
import com.mellevo.android.ui.Mvp

interface EventFeature {

    interface Model : Mvp.Model

    interface View {
        fun shareEventUrl(url: String)
        fun saveEvent(event: Event)
        fun showRegistration(event: Event)
    }

    interface Presenter : Mvp.Presenter {
        fun onShare()
        fun onSave()
        fun onRegister()
        fun onJobClicked()
    }
}
