/*
 * Shows locations as single-line, tappable text rows and reports the tapped location through the
 * constructor callback. The owner replaces cities as a whole and must notify the adapter itself.
 * The attached RecyclerView is kept so the owner can scroll it, and it is cleared again on detach.
 */
package com.mellevo.android.ui.main.city

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.text.TextUtils
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mellevo.android.R
import com.mellevo.android.extension.font
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.model.Location
import com.mellevo.android.ui.common.view.ripple.RippleTextView

import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.wrapCtxIfNeeded

class CityAdapter(
    val onCityClicked: (Location) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only while the adapter is attached and null at other times, so callers have to use safe
     * calls.
     */
    var recyclerView: RecyclerView? = null
    var cities: List<Location> = emptyList()

    override fun getItemCount(): Int {
        return cities.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates Holder instances.
        holder as Holder
        val location = cities[position]
        holder.view.root.text = location.longDisplayName
        // Each bind captures the location for this position, so the callback receives the row's
        // current location.
        holder.view.root.safeOnClick {
            onCityClicked(location)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Holder(View(parent.context))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    inner class View(override val ctx: Context) : Ui {
        override val root = RippleTextView(ctx.wrapCtxIfNeeded(0)).apply {
            id = android.view.View.NO_ID
            setBackgroundColor(Color.WHITE)
            inputType = InputType.TYPE_CLASS_TEXT
            // Font loading is skipped in the layout editor preview.
            if (!isInEditMode) {
                setTypeface(context.font(R.font.montserrat_medium), Typeface.NORMAL)
            }
            textSize = 18f
            // With one line and an end ellipsis, a long display name is cut off with a trailing
            // ellipsis instead of wrapping.
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // 10dp on every side
            val padding = (10 * context.resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        }
    }

    inner class Holder(val view: View) : RecyclerView.ViewHolder(view.root)
}
