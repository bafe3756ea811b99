/*
 * Feeds a RecyclerView a flat list of event cards, section titles, an empty-state view and a
 * loading row, all held in the mutable data list that callers fill directly and must then notify
 * about. getItemViewType maps each Item kind to a number from 0 to 3, onCreateViewHolder turns
 * that number back into a view wrapped in EventViewHolder, and onBindViewHolder fills only event
 * cards and titles. The isLoading flag is read only by clear, which decides whether the loader row
 * survives a reset. onClick is read at bind time, so both should be set before rows are bound.
 */
package com.mellevo.android.ui.main.events

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.LoadRequestBuilder
import coil.size.Scale
import com.mellevo.android.R
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.ui.common.view.recycler.LoaderView
import com.mellevo.kommon.model.opsevent.EventStatus
import com.mellevo.kommon.model.opsevent.EventType
import splitties.init.appCtx

class EventAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each subclass maps to exactly one view type, so a new subclass needs a branch both in
     * getItemViewType and in onCreateViewHolder, where an unmatched number throws.
     */
    sealed class Item {
        class Event(val event: com.mellevo.android.model.Event) : Item()
        object Empty : Item()
        object Loader : Item()
        /**
         * topMargin is in dp and is multiplied by the screen density when bound, so 16 on a
         * density-2.0 screen becomes 32 px.
         */
        class Title(@StringRes val titleRes: Int, val topMargin: Int) : Item()
    }

    val data = mutableListOf<Item>()

    /**
     * Empties the list but puts a single Loader row back while isLoading is true, then redraws
     * every row.
     */
    fun clear() {
        data.clear()
        if (isLoading) data.add(Item.Loader)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    /**
     * These numbers must match the branches in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return when (item) {
            Item.Empty -> 0
            is Item.Event -> 1
            Item.Loader -> 2
            is Item.Title -> 3
        }
    }

    var onClick: ((com.mellevo.android.model.Event) -> Unit)? = null
    var isLoading: Boolean = false
    /**
     * Empty and Loader rows take no data, so they match no branch below and are left as created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val eventViewHolder = holder as EventViewHolder
        val item = data[position]
        when (item) {
            is Item.Event -> {
                val event = item.event
                // Copied to a local so that the null check and the click lambda below see the same
                // value.
                val onClick = onClick
                (eventViewHolder.view as EventView).apply {
                    month.text = event.month
                    day.text = event.day
                    // A new image request is issued on every bind, and FILL scales the thumbnail
                    // to cover its view.
                    val loader = Coil.loader()
                    val request = LoadRequestBuilder(thumbnail.context, loader.defaults).apply {
                        data(event.thumbnail)
                        target(thumbnail)
                        scale(Scale.FILL)
                        crossfade(true)
                    }.build()
                    loader.load(request)
                    type.setText(
                        when (event.type) {
                            EventType.JOB_DATING -> R.string.main_events_type_jd
                            EventType.E_JOB_DATING -> R.string.main_events_type_ejd
                            EventType.COCKTAIL_RECRUTEMENT -> R.string.main_events_type_cr
                            else -> error("Unsupported event type: ${event.type}")
                        }
                    )
                    location.text = event.location
                    // COMPLETED and CANCELLED show a fixed coloured label at full opacity with the
                    // icon hidden, PUBLISHED shows the event's own schedule at half opacity with
                    // the icon, and any other status throws.
                    when (event.status) {
                        EventStatus.COMPLETED -> {
                            schedule.alpha = 1f
                            schedule.text = appCtx.resources.getString(R.string.main_event_full)
                            schedule.setTextColor(ContextCompat.getColor(schedule.context, R.color.wizOrange))
                            scheduleIcon.visibility = View.GONE
                        }
                        EventStatus.CANCELLED -> {
                            schedule.alpha = 1f
                            schedule.text = appCtx.resources.getString(R.string.main_event_cancelled)
                            schedule.setTextColor(ContextCompat.getColor(schedule.context, R.color.wizCoral))
                            scheduleIcon.visibility = View.GONE
                        }
                        EventStatus.PUBLISHED -> {
                            schedule.alpha = .5f
                            schedule.text = event.schedule
                            schedule.setTextColor(ContextCompat.getColor(schedule.context, R.color.wizNightBlue))
                            scheduleIcon.visibility = View.VISIBLE
                        }
                        else -> error("Unsupported status: ${event.status}")
                    }
                    if (onClick != null) card.safeOnClick { onClick(event) }
                }
            }
            is Item.Title -> {
                val titleRes = item.titleRes
                // Converts dp to px, and the title's layout params must already be
                // FrameLayout.LayoutParams or the cast below fails.
                val topMarginPx = (item.topMargin * eventViewHolder.itemView.context.resources.displayMetrics.density).toInt()
                (eventViewHolder.view as SectionTitleView).apply {
                    title.setText(titleRes)
                    title.layoutParams = (title.layoutParams as FrameLayout.LayoutParams).also { it.topMargin = topMarginPx }
                }
            }
        }
    }

    /**
     * Every view is wrapped in the same EventViewHolder, which is why onBindViewHolder can cast
     * without checking, and an unknown type number throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EventViewHolder(
            when (viewType) {
                1 -> EventView(parent.context)
                2 -> LoaderView(parent.context, R.color.wizSunYellow)
                3 -> SectionTitleView(parent.context)
                0 -> NoCloseEventView(parent.context)
                else -> throw IllegalArgumentException()
            }
        )
    }

    companion object
}
