/*
 * Lays out one chip per data item in a flexbox and passes the set of checked ids to a listener
 * whenever any chip changes. setData replaces all chips and runs the optional initChip hook first,
 * so item data overrides it. Two extension properties turn the flexbox dividers into transparent
 * gaps.
 */
package com.mellevo.android.ui.common.view.wiz

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.mellevo.android.R

import kotlin.random.Random

class WizChips(context: Context) : FlexboxLayout(context) {

    var initChip: (Chip.() -> Unit)? = null
    var listener: ((checkedIds: Set<String>) -> Unit)? = null

    /**
     * Chips that share an id appear only once in the result.
     */
    private fun getCheckedIds(): Set<String> {
        return children.filterIsInstance<WizChip>()
            .filter { it.isChecked }
            .map { it.chipId }.toSet()
    }

    fun setData(data: List<Datum>) {
        removeAllViews()
        data.forEach { datum: Datum ->
            val chip = WizChip(context)
            initChip?.invoke(chip)
            // Items without an id get a random one, so their ids change on every call.
            val id = datum.id ?: Random.nextInt().toString()
            chip.chipId = id
            chip.text = datum.title
            chip.isChecked = datum.checked
            // Fake items appear as disabled italic chips whose stroke matches their background,
            // which hides the border.
            if (datum.fake) {
                chip.isClickable = false
                chip.isEnabled = false
                if (!chip.isInEditMode) {
                    chip.setTypeface(ResourcesCompat.getFont(chip.context, R.font.montserrat_medium), Typeface.ITALIC)
                }
                chip.chipStrokeColor = chip.chipBackgroundColor
            }
            // Set before addView, because WizChip asserts this flag when it is attached to a
            // window.
            chip.populated = true
            // Attached after isChecked is set, so the initial check state does not trigger the
            // listener.
            chip.setOnCheckedChangeListener { _, _ ->
                listener?.invoke(getCheckedIds())
            }
            addView(
                chip,
                FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // Chips keep their natural width instead of shrinking to fit a line.
                    flexShrink = 0f
                }
            )
        }
    }

    data class Datum(
        val title: String,
        val id: String? = null,
        val checked: Boolean = false,
        val fake: Boolean = false
    )
}

/**
 * The gap in pixels between the items of a line, drawn as a transparent divider.
 */
var FlexboxLayout.itemDividerWidth: Int
    get() = dividerDrawableVertical?.intrinsicWidth ?: 0
    set(value) {
        setDividerDrawableVertical(ShapeDrawable(RectShape()).apply { intrinsicWidth = value; paint.color = Color.TRANSPARENT })
        // SHOW_DIVIDER_MIDDLE puts gaps only between items, not before the first item or after the
        // last.
        setShowDividerVertical(FlexboxLayout.SHOW_DIVIDER_MIDDLE)
    }

/**
 * The gap in pixels between lines, drawn as a transparent divider.
 */
var FlexboxLayout.lineDividerHeight: Int
    get() = dividerDrawableHorizontal?.intrinsicHeight ?: 0
    set(value) {
        setDividerDrawableHorizontal(ShapeDrawable(RectShape()).apply { intrinsicHeight = value; paint.color = Color.TRANSPARENT })
        setShowDividerHorizontal(FlexboxLayout.SHOW_DIVIDER_MIDDLE)
    }
