/*
 * Wraps one of the four row Ui kinds in a RecyclerView holder, keeping the Ui for binding.
 */
package com.mellevo.android.ui.main.events

import androidx.recyclerview.widget.RecyclerView

import com.mellevo.android.ui.common.view.recycler.LoaderView

import splitties.views.dsl.core.Ui

class EventViewHolder(val view: Ui) : RecyclerView.ViewHolder(view.root) {

    init {
        // Kotlin's assert only checks when JVM assertions are enabled.
        assert(view is EventView || view is LoaderView || view is SectionTitleView || view is NoCloseEventView)
    }

}
