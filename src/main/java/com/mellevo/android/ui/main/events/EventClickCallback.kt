/*
 * A no-argument function bound to one event, so a plain click listener can report which event was
 * clicked.
 */
package com.mellevo.android.ui.main.events

import com.mellevo.android.model.Event

import kotlin.jvm.internal.Lambda

/**
 * Click callback bound to one event; invoking it passes that event to onClick.
 */
class EventClickCallback(private val onClick: ((event: Event) -> Unit), view: EventView, private val event: Event) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
           onClick.invoke(event)
    }
}
