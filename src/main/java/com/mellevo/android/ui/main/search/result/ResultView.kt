/*
 * Builds the search result screen in code with the Splitties view DSL. It makes a top bar holding
 * a one-line title, a vertical job list fed by a JobAdapter, and a filled filter button.
 * Properties initialize in declaration order, so root is declared last: it places views that
 * already exist into a ConstraintLayout. The views and the adapter are public properties.
 */
package com.mellevo.android.ui.main.search.result

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.mellevo.android.R
import com.mellevo.android.ui.common.view.recycler.job.JobAdapter
import com.mellevo.android.ui.common.view.ripple.RippleLinearLayout

import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.views.backgroundColor
import splitties.views.bottomPadding
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.material.MaterialComponentsStyles
import splitties.views.dsl.recyclerview.recyclerView
import splitties.views.existingOrNewId
import splitties.views.horizontalPadding
import splitties.views.topPadding
import splitties.views.verticalPadding

class ResultView(override val ctx: Context) : Ui {

    val material = MaterialComponentsStyles(ctx)

    val titleTextView = textView {
        textSize = 18f
        // isInEditMode is true in the IDE layout preview, so font loading is skipped there and the
        // default typeface is used.
        if (!isInEditMode) {
            setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        }
        setTextColor(Color.WHITE)
        textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        setSingleLine()
        // With single-line text, overflowing titles scroll as a marquee instead of wrapping; -1
        // makes the scroll repeat without limit.
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1 // Marquee forever
    }
    val topBarView = view(::RippleLinearLayout) {
        backgroundColor = ContextCompat.getColor(context, R.color.wizDarkParma)
        add(titleTextView, lParams(
            width = WRAP_CONTENT,
            height = WRAP_CONTENT
        ))
        verticalPadding = dip(15)
        horizontalPadding = dip(15)
        // The elevation casts a shadow onto the list, which starts directly below the bar.
        elevation = dp(4)
        orientation = LinearLayout.HORIZONTAL
    }

    val recyclerViewAdapter = JobAdapter()
    val recyclerView = recyclerView {
        // This override supplies layout params only for item views that arrive without their own.
        // Each item gets full width, 10dp top and bottom margins and 15dp side margins, so
        // neighbouring items sit 20dp apart.
        layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                val params = super.generateDefaultLayoutParams()
                params.width = MATCH_PARENT
                params.bottomMargin = dip(10)
                params.topMargin = dip(10)
                params.rightMargin = dip(15)
                params.leftMargin = dip(15)
                return params
            }
        }
        adapter = recyclerViewAdapter
        topPadding = dip(5)
        bottomPadding = dip(5)
        // Turning off clipToPadding lets items scroll into the 5dp top and bottom padding instead
        // of being cut at its edge.
        clipToPadding = false
        scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    val filtersButton = with(material) {
        button.filled {
            textSize = 18f
            if (!isInEditMode) {
                setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
            }
            isAllCaps = false
            setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_enabled),
                        intArrayOf(-android.R.attr.state_enabled)
                    ),
                    intArrayOf(
                        ContextCompat.getColor(context, R.color.wizFrozenGreen),
                        ContextCompat.getColor(context, R.color.wizDarkFrozenGreen)
                    )
                )
            )
            // The first state set that matches is used. Enabled buttons get the first colour and
            // disabled buttons get the second; the text colours above follow the same order.
            backgroundTintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled)
                ),
                intArrayOf(
                    ContextCompat.getColor(context, R.color.wizNightBlue),
                    ContextCompat.getColor(context, R.color.wizLightNightBlue)
                )
            )
            cornerRadius = dip(10)
            rippleColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.wizFrozenGreen))
            verticalPadding = dip(24)
            horizontalPadding = dip(36)
            letterSpacing = 0f
            clipToOutline = false
            setText(R.string.main_search_result_filter)
            textSize = 14f
            setIconResource(R.drawable.ic_filter)
            // The icon reuses the text's enabled and disabled colours.
            iconTint = textColors
            // textSize reads back in pixels after being set to 14sp. At a scaled density of 2 that
            // is 28px, which gives an icon of 42px.
            iconSize = textSize.times(1.5).toInt()
            iconPadding = dip(16)
            // Later assignments replace earlier ones. The button ends with 20dp horizontal
            // padding, 16dp vertical padding and 8dp icon padding.
            horizontalPadding = dip(24)
            iconPadding = dip(8)
            verticalPadding = dip(16)
            horizontalPadding = dip(20)
        }
    }

    override val root = constraintLayout {
        add(topBarView, lParams {
            height = WRAP_CONTENT
            topToTop = PARENT_ID
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        })
        add(recyclerView, lParams {
            // Constraints refer to views by id, so the top bar is given an id here if it has none.
            // The list then fills the space from the bottom of the bar down to the parent's
            // bottom.
            topToBottom = topBarView.existingOrNewId
            bottomToBottom = PARENT_ID
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        })
        // The button is centred horizontally and floats 5dp above the bottom edge. It is added
        // after the list, so it draws over the list's last visible items.
        add(filtersButton, lParams {
            width = WRAP_CONTENT
            height = WRAP_CONTENT
            bottomToBottom = PARENT_ID
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomMargin = dip(5)
        })
    }

}
