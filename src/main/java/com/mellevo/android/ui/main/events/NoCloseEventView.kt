/*
 * Builds a placeholder card for the empty-events message. A faded, centred text sits inside a
 * rounded grey frame, and that frame fills a root frame with gaps above and below.
 */
package com.mellevo.android.ui.main.events

import android.content.Context
import android.graphics.Typeface

import androidx.core.content.res.ResourcesCompat

import com.mellevo.android.R
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable

import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.centerText
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.textColor

class NoCloseEventView(override val ctx: Context) : Ui {

    val textView = textView {
        setText(R.string.main_events_empty)
        textSize = 14f
        textColor = color(R.color.wizNightBlue)
        // Alpha 0.3 fades the whole view, so the message reads as a muted hint rather than
        // content.
        alpha = .3f

        // The custom font is loaded only at run time, so the layout preview in edit mode keeps the
        // default typeface.
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)

        centerText()
    }

    val card = frameLayout {
        background = RoundableBackgroundDrawable(color(R.color.backgroundGray))

        // These margins keep the text away from the rounded edges: 32dp above and below, 25dp at
        // the sides.
        addView(textView, lParams {
            val margin = dip(32)
            topMargin = margin
            bottomMargin = margin
            val sideMargin = dip(25)
            leftMargin = sideMargin
            rightMargin = sideMargin
        })
    }

    override val root = frameLayout {
        // The card fills the root except for 10dp at top and bottom, so its size follows whatever
        // space the root gets.
        addView(card, lParams {
            width = matchParent
            height = matchParent
            val margin = dip(10)
            topMargin = margin
            bottomMargin = margin
        })
    }

}
