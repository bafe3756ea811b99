/*
 * Builds a job card for an event: a contract chip and a location line on top, a bold title under
 * them, and a bottom row of domain and degree labels with icons. The text fields are exposed so a
 * caller can fill them after construction. The constraint layout anchors everything to the chip,
 * centring the location on the chip's row and stacking the title and the bottom row beneath it. A
 * material card wraps the whole content with rounded corners, a shadow and a 15dp inner margin.
 */
package com.mellevo.android.ui.main.events.event

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID as parentId
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.mellevo.android.R

import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import splitties.views.textColor

class EventJobView(override val ctx: Context) : Ui {

    /**
     * The chip is display only. Because it is disabled and not clickable, it ignores touches, and
     * turning off the minimum touch target keeps it from being padded up to tap size.
     */
    val contract = view(::Chip) {
        // The background is sky blue at 15% alpha: 255 * 0.15 = 38.25, truncated to 38, behind
        // full-strength sky blue text.
        chipBackgroundColor =
            ColorStateList.valueOf(ColorUtils.setAlphaComponent(color(R.color.wizSkyBlue), (255 * .15).toInt()))
        setTextColor(color(R.color.wizSkyBlue))
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        textSize = 12f
        isClickable = false
        isEnabled = false
        setEnsureMinTouchTargetSize(false)
    }

    val location = textView {
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        textSize = 13f
        textColor = color(R.color.wizSkyBlue)
        textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        // A single line with an end ellipsis stops a long location from wrapping, because its
        // constraints hold it between the chip and the parent's end.
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }

    val title = textView {
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        textSize = 16f
        textColor = color(R.color.wizNightBlue)
        textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        // Adding 6dp between lines, with multiplier 1, gives multi-line titles looser spacing.
        setLineSpacing(dip(6f), 1f)
    }

    val domainIcon = imageView {
        setImageResource(R.drawable.ic_job_domain)
        ImageViewCompat.setImageTintList(this,
            ColorStateList.valueOf(color(R.color.wizNightBlue))
        )
        // The icons and their labels share half alpha, so the domain and degree row reads as
        // secondary.
        alpha = .5f
    }

    val domain = textView {
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        textSize = 13f
        textColor = color(R.color.wizNightBlue)
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
        alpha = .5f
    }

    val degreeIcon = imageView {
        setImageResource(R.drawable.ic_job_degree)
        ImageViewCompat.setImageTintList(this,
            ColorStateList.valueOf(color(R.color.wizNightBlue))
        )
        alpha = .5f
    }

    val degree = textView {
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        textSize = 13f
        textColor = color(R.color.wizNightBlue)
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
        alpha = .5f
    }

    /**
     * The row never wraps. The icons and the degree text have flexShrink 0, so when space runs
     * short only the domain text shrinks and its ellipsis truncates it.
     */
    val bottomContent = view(::FlexboxLayout) {
        flexDirection = FlexDirection.ROW
        alignItems = AlignItems.CENTER
        justifyContent = JustifyContent.FLEX_START
        flexWrap = FlexWrap.NOWRAP
        // Each icon is fixed at 16dp square, and the wrapContent values passed to the constructor
        // are overwritten right after.
        addView(domainIcon, FlexboxLayout.LayoutParams(wrapContent, wrapContent).apply {
            width = dip(16)
            height = dip(16)
            setMarginEnd(dip(6))
            flexShrink = 0f
        })
        addView(domain, FlexboxLayout.LayoutParams(wrapContent, wrapContent).apply {
            width = wrapContent
            height = wrapContent
            setMarginEnd(dip(10))
        })
        addView(degreeIcon, FlexboxLayout.LayoutParams(wrapContent, wrapContent).apply {
            width = dip(16)
            height = dip(16)
            setMarginEnd(dip(4))
            flexShrink = 0f
        })
        addView(degree, FlexboxLayout.LayoutParams(wrapContent, wrapContent).apply {
            width = wrapContent
            height = wrapContent
            flexShrink = 0f
        })
    }

    val content = constraintLayout {
        // The chip is pinned to the top-start corner and anchors the rest of the layout.
        addView(contract, lParams {
            width = wrapContent
            height = wrapContent
            topToTop = parentId
            startToStart = parentId
        })

        // Tying both the top and the bottom to the chip centres the location vertically on it,
        // 10dp after the chip and 10dp from the parent's end.
        addView(location, lParams {
            height = wrapContent
            bottomToBottom = contract.existingOrNewId
            topToTop = contract.existingOrNewId
            startToEnd = contract.existingOrNewId
            val sideMargin = dip(10)
            setMarginStart(sideMargin)
            endToEnd = parentId
            setMarginEnd(sideMargin)
        })

        // The title spans the full width, 10dp below the chip.
        addView(title, lParams {
            height = wrapContent
            topToBottom = contract.existingOrNewId
            topMargin = dip(10)
            startToStart = parentId
            endToEnd = parentId
        })

        // The bottom row is tied to the parent's bottom as well as to the title, which closes the
        // vertical chain so the wrapped height ends at this row.
        addView(bottomContent, lParams {
            height = wrapContent
            topToBottom = title.existingOrNewId
            topMargin = dip(10)
            bottomToBottom = parentId
            startToStart = parentId
            endToEnd = parentId
        })
    }

    /**
     * A 10dp corner radius and 4dp elevation round the card and give it a shadow. The content
     * fills the width and keeps 15dp on every side.
     */
    override val root = view<MaterialCardView> {
        radius = dip(10f)
        elevation = dip(4f)
        addView(content, lParams {
            width = matchParent
            height = wrapContent
            val margin = dip(15)
            leftMargin = margin
            topMargin = margin
            rightMargin = margin
            bottomMargin = margin
        })
    }

}
