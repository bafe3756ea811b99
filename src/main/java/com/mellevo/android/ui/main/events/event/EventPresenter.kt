/*
 * Turns event screen actions into view calls for the single event it was built with. Job clicks
 * and register both open registration, save hands the event over, and share builds a link from the
 * event id.
 */
package com.mellevo.android.ui.main.events.event

import com.mellevo.android.model.Event
import com.mellevo.android.ui.BasePresenter

class EventPresenter(
    private val model: EventFeature.Model,
    private val view: EventFeature.View,
    private val event: Event
) : BasePresenter(), EventFeature.Presenter {

    override fun onJobClicked() {
        view.showRegistration(event)
    }

    override fun onRegister() {
        view.showRegistration(event)
    }

    override fun onSave() {
        view.saveEvent(event)
    }

    override fun onShare() {
        view.shareEventUrl("https://events.example/events/${event.id}")
    }

    /**
     * Reports the screen view to the model once the view has loaded.
     */
    override fun onViewDidLoad() {
        model.notifyScreenView()
    }


}
