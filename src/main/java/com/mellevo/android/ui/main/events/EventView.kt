/*
 * Builds, in code, one event card for the events list: a square thumbnail with a month/day badge
 * over its top-left corner, and beside it the event type, a location row and a faded schedule row.
 * Each child view is a public property, so binding code can fill in text and images directly.
 * Properties are initialized top to bottom, so each view is declared before the container that
 * adds it, ending with root, which the Ui contract exposes.
 */
package com.mellevo.android.ui.main.events

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat

import com.google.android.material.card.MaterialCardView
import com.mellevo.android.R
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable

import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.backgroundColor
import splitties.views.centerText
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.linearLayout
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import splitties.views.textColor

/** Applies a font resource, except in the layout editor preview. */
private inline fun TextView.font(fontRes: Int) {
    if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, fontRes), Typeface.NORMAL)
}

/**
 * Only builds and styles views; it sets no text or image content, which callers supply through the
 * exposed properties.
 */
class EventView(override val ctx: Context): Ui {

    /**
     * The sky-blue background shows while no image is set, and CENTER_CROP fills the square
     * without distortion.
     */
    val thumbnail = imageView {
        backgroundColor = color(R.color.wizDarkSkyBlue)
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    val month = textView {
        backgroundColor = color(R.color.wizSunYellow)
        textColor = color(R.color.wizNightBlue)
        textSize = 10f
        font(R.font.montserrat_semi_bold)
        centerText()
    }

    val day = textView {
        // The 10dp passed as bottomLeftRadius matches the card's 10dp corner radius set below.
        background = RoundableBackgroundDrawable(Color.WHITE, 0f, bottomLeftRadius = dip(10f))
        textColor = color(R.color.wizNightBlue)
        textSize = 25f
        font(R.font.montserrat_regular)
        centerText()
    }

    val date = constraintLayout {
        add(month, lParams(width = matchParent, height = wrapContent) {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
        })

        add(day, lParams(width = matchParent, height = wrapContent) {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            // Chained below month and pinned to the parent bottom, with both heights wrapping, so
            // the badge is as tall as the two texts together.
            topToBottom = month.existingOrNewId
            bottomToBottom = PARENT_ID
        })
    }

    val type = textView {
        textColor = color(R.color.wizNightBlue)
        textSize = 16f
        font(R.font.montserrat_regular)
    }

    val locationIcon = imageView {
        setImageResource(R.drawable.ic_place_24dp)
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color(R.color.wizNightBlue)))
        scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    val location = textView {
        textColor = color(R.color.wizNightBlue)
        textSize = 20f
        font(R.font.montserrat_semi_bold)
        // One line with an end ellipsis, so a long place name cannot push the schedule row out of
        // the fixed 100dp content height.
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }

    val scheduleIcon = imageView {
        setImageResource(R.drawable.ic_calendar_event_24dp)
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color(R.color.wizNightBlue)))
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        // Icon and schedule text both render at half opacity.
        alpha = 0.5f
    }

    val schedule = textView {
        textColor = color(R.color.wizNightBlue)
        textSize = 12f
        font(R.font.montserrat_semi_bold)
        alpha = 0.5f
    }

    val scheduleContainer = linearLayout {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL

        add(scheduleIcon, lParams(width = dip(12), height = dip(12)) {
            leftMargin = dip(5)
        })

        add(schedule, lParams(width = wrapContent, height = wrapContent) {
            height = wrapContent
            leftMargin = dip(5)
            bottomMargin = dip(1)
        })
    }

    val content = constraintLayout {

        // Height matches the 100dp content and the W,1:1 ratio derives width from height, so the
        // thumbnail is a 100dp square and the text column starts at its end.
        add(thumbnail, lParams(height = matchParent) {
            dimensionRatio = "W,1:1"
            startToStart = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        })

        // Shares the thumbnail's start and top and is added after it, so the square badge is drawn
        // over the thumbnail's top-left corner, its side set by the badge's wrapped height.
        add(date, lParams(height = wrapContent) {
            startToStart = PARENT_ID
            topToTop = PARENT_ID
            dimensionRatio = "W,1:1"
        })

        add(type, lParams(height = wrapContent) {
            startToEnd = thumbnail.existingOrNewId
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            marginStart = dip(10)
            marginEnd = dip(10)
            topMargin = dip(10)
        })

        add(locationIcon, lParams(width = dip(16), height = dip(16)) {
            startToEnd = thumbnail.existingOrNewId
            topToBottom = type.existingOrNewId
            marginStart = dip(10)
            topMargin = dip(10)
        })

        add(location, lParams(height = wrapContent) {
            startToEnd = locationIcon.existingOrNewId
            endToEnd = PARENT_ID
            // Top and bottom tied to the 16dp icon center the text on it; the 2dp bottom margin
            // nudges it up slightly.
            topToTop = locationIcon.existingOrNewId
            bottomToBottom = locationIcon.existingOrNewId
            marginStart = dip(5)
            marginEnd = dip(10)
            bottomMargin = dip(2)
        })

        // Constrained between the location icon and the parent bottom with 10dp margins, the
        // schedule row fills the space left below the location.
        add(scheduleContainer, lParams {
            startToEnd = thumbnail.existingOrNewId
            endToEnd = PARENT_ID
            bottomToBottom = PARENT_ID
            topToBottom = locationIcon.existingOrNewId
            topMargin = dip(10)
            bottomMargin = dip(10)
            marginStart = dip(5)
            marginEnd = dip(10)
        })
    }

    val card = view<MaterialCardView> {
        setPadding(0, 0, 0, 0)
        radius = dip(10f)
        elevation = dip(4f)
        setRippleColorResource(R.color.wizSkyBlue)

        // The fixed 100dp height gives every card the same height regardless of text length.
        add(content, lParams(width = matchParent, height = dip(100)))
    }

    override val root = frameLayout {
        // 7dp above and below each card leaves 14dp between consecutive cards in a list.
        add(card, lParams(width = matchParent, height = matchParent) {
            topMargin = dip(7)
            bottomMargin = dip(7)
        })
    }

}
