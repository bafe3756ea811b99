/*
 * Builds the bookmarks screen in code. A three-tab strip sits across the top. Below it is a
 * pull-to-refresh vertical list backed by recyclerViewAdapter, and a white empty-state card with a
 * description and a search button overlaps the top of that list area. Each view is a property
 * initialized in declaration order. That order matters because swipeRefresh adds recyclerView and
 * root adds tabs, swipeRefresh and emptyContent, so each must come after the views it adds. The
 * class sets no visibility on the list or the card.
 */
package com.mellevo.android.ui.main.bookmarks

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.tabs.TabLayout
import com.mellevo.android.R
import com.mellevo.android.extension.configureTitleViews
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable
import com.mellevo.android.ui.common.view.ProperTabLayout
import com.mellevo.android.ui.common.view.recycler.job.JobAdapter

import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.resources.color
import splitties.views.existingOrNewId
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.verticalLayout
import splitties.views.dsl.core.view
import splitties.views.dsl.material.MaterialComponentsStyles
import splitties.views.dsl.recyclerview.recyclerView

class BookmarksView(override val ctx: Context) : Ui {

    val material = MaterialComponentsStyles(ctx)

    val tabs = ctx.view(::ProperTabLayout) {
        // The alpha is (255 * 0.10).toInt(), and 25.5 truncates to 25, so the ripple is about 10%
        // opaque.
        setTabRippleColor(ColorStateList.valueOf(
            ColorUtils.setAlphaComponent(
                color(R.color.wizParma),
                (255 * 0.10).toInt()
            ))
        )
        elevation = dp(6)
        tabMode = TabLayout.MODE_SCROLLABLE
        tabGravity = TabLayout.GRAVITY_FILL
        setUnboundedRipple(true)
        addTab(newTab().apply {
            setText(R.string.main_bookmarks_tab_consulted)
        })
        addTab(newTab().apply {
            setText(R.string.main_bookmarks_tab_bookmarks)
        })
        addTab(newTab().apply {
            setText(R.string.main_bookmarks_tab_applications)
        })
        configureTitleViews {
            // isInEditMode is true only inside layout preview tools, so the custom font is loaded
            // only when running on a device.
            if (!isInEditMode) it.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
            it.setAllCaps(false)
            it.letterSpacing = 0f
        }
    }

    val recyclerViewAdapter = JobAdapter()

    val recyclerView = ctx.recyclerView {
        // Any item view that receives default layout params is full width with 10dp top and bottom
        // margins. Margins between items do not collapse, so neighbouring items are 20dp apart.
        layoutManager = object : LinearLayoutManager(this@BookmarksView.ctx, LinearLayoutManager.VERTICAL, false) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                val params = super.generateDefaultLayoutParams()
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.bottomMargin = dip(10)
                params.topMargin = dip(10)
                params.leftMargin = dip(15)
                params.rightMargin = dip(15)
                return params
            }
        }
        adapter = recyclerViewAdapter
        // These two calls set 5dp top padding and then 5dp bottom padding, keeping the other
        // sides. With clipToPadding false, items scroll through the padding. The first item starts
        // 5 + 10 = 15dp below the list's top.
        setPadding(paddingLeft, dip(5), paddingRight, paddingBottom)
        setPadding(paddingLeft, paddingTop, paddingRight, dip(5))
        clipToPadding = false
        scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    val swipeRefresh = ctx.view(::SwipeRefreshLayout) {
        // The refresh spinner cycles through these six colors in order.
        setColorSchemeColors(
            color(R.color.wizParma),
            color(R.color.wizBubbleGum),
            color(R.color.wizCoral),
            color(R.color.wizSunYellow),
            color(R.color.wizFrozenGreen),
            color(R.color.wizSkyBlue)
        )
        // The list is the refresh layout's only child, which lets a pull at the top of the list
        // trigger a refresh.
        addView(recyclerView, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    val emptyContentDescription = ctx.textView {
        setText(R.string.main_bookmarks_bookmarks_empty_description)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(color(R.color.wizNightBlue))
        letterSpacing = 0.025f
        setLineSpacing(0.1f, 1f)
        gravity = Gravity.CENTER_HORIZONTAL
    }

    val searchButton = material.button.filled {
        textSize = 18F
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        setAllCaps(false)
        // State lists match top to bottom and the first match wins. An enabled button gets the
        // first color and a disabled one gets the second.
        setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_enabled), // enabled
                        intArrayOf(-android.R.attr.state_enabled) // disabled
                    ),
                    intArrayOf(
                        color(R.color.wizFrozenGreen),
                        color(R.color.wizDarkFrozenGreen)
                    )
                )
        )
        backgroundTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled), // enabled
                intArrayOf(-android.R.attr.state_enabled) // disabled
            ),
            intArrayOf(
                color(R.color.wizNightBlue),
                color(R.color.wizLightNightBlue)
            )
        )
        cornerRadius = dip(10)
        rippleColor = ColorStateList.valueOf(color(R.color.wizFrozenGreen))
        // Gives 24dp top and bottom padding; the next call replaces only the left and right
        // padding with 36dp.
        val padding = dip(24)
        setPadding(paddingLeft, padding, paddingRight, padding)
        setPadding(dip(36), paddingTop, dip(36), paddingBottom)
        letterSpacing = 0F
        // Drawing is not clipped to the rounded outline set by cornerRadius.
        clipToOutline = false
        setText(R.string.main_bookmarks_button_search)
    }

    val emptyContent = ctx.verticalLayout {
        background = RoundableBackgroundDrawable(Color.WHITE)
        elevation = dp(2)
        gravity = Gravity.CENTER
        // Width becomes MATCH_PARENT after construction, so the centered text wraps within the
        // card's width minus 30dp on each side.
        addView(emptyContentDescription, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            width = MATCH_PARENT
            topMargin = dip(40)
            leftMargin = dip(30)
            rightMargin = dip(30)
        })
        addView(searchButton, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            topMargin = dip(20)
            bottomMargin = dip(40)
            leftMargin = dip(15)
            rightMargin = dip(15)
        })
    }

    override val root = ctx.view(::ConstraintLayout) {
        setBackgroundColor(color(R.color.backgroundGray))
        // A width of 0 means match constraints, so the tabs stretch from the parent's start to its
        // end. validate() resolves the constraint fields after they are set.
        addView(tabs, ConstraintLayout.LayoutParams(0, 0).apply {
            height = WRAP_CONTENT
            topToTop = PARENT_ID
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            validate()
        })
        // Both dimensions stay 0, so the refresh layout fills everything from below the tabs to
        // the bottom of the parent.
        addView(swipeRefresh, ConstraintLayout.LayoutParams(0, 0).apply {
            // existingOrNewId gives tabs an id if it lacks one, since constraints refer to views
            // by id.
            topToBottom = tabs.existingOrNewId
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomToBottom = PARENT_ID
            validate()
        })
        // The card is added after swipeRefresh and has elevation 2, so it draws over the list. It
        // sits 15dp below the tabs with 15dp side margins, and its height wraps its content.
        addView(emptyContent, ConstraintLayout.LayoutParams(0, 0).apply {
            height = WRAP_CONTENT
            topToBottom = tabs.existingOrNewId
            topMargin = dip(15)
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            leftMargin = dip(15)
            rightMargin = dip(15)
            validate()
        })
    }
}
