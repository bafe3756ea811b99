/*
 * Builds a card for one event step with the Splitties view DSL: a time badge on a yellow
 * background, a bold title and a light description, stacked vertically and centred. The three text
 * views are public so callers can set their text. They are added to a vertical LinearLayout, and
 * that layout goes inside the MaterialCardView exposed as root. Property initialisers run top to
 * bottom, so each view must be declared before the container that adds it, or addView would
 * receive null.
 */
package com.mellevo.android.ui.main.events.event

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat

import com.mellevo.android.R
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable

import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.centerText
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.linearLayout
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.vertical
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.material.materialCardView
import splitties.views.horizontalPadding
import splitties.views.verticalPadding

class EventStepView(override val ctx: Context)
    : Ui {

    val time = textView {
        background = RoundableBackgroundDrawable(color(R.color.wizSunYellow))
        setTextColor(color(R.color.wizNightBlue))
        // The font lookup is skipped in the layout editor preview, where isInEditMode is true; the
        // same guard is repeated on each text view.
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        textSize = 21f
        centerText()
        verticalPadding = dip(5)
        horizontalPadding = dip(15)
    }

    val title = textView {
        setTextColor(color(R.color.wizNightBlue))
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        textSize = 20f
        centerText()
    }

    val description = textView {
        setTextColor(color(R.color.wizNightBlue))
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_light), Typeface.NORMAL)
        textSize = 14f
        // Zero extra spacing with a 1.5 multiplier makes each line one and a half times its normal
        // height.
        setLineSpacing(0.0f, 1.5f)
        centerText()
    }

    /**
     * Each child gets 20dp left and right margins, and title and description also get a 10dp top
     * margin, so the time badge sits at the very top of the column.
     */
    val content = linearLayout {
        orientation = vertical
        gravity = Gravity.CENTER_HORIZONTAL

        addView(
            time,
            lParams(wrapContent, wrapContent) {
                rightMargin = dip(20)
                leftMargin = dip(20)
            }
        )

        addView(
            title,
            lParams(wrapContent, wrapContent) {
                topMargin = dip(10)
                rightMargin = dip(20)
                leftMargin = dip(20)
            }
        )

        addView(
            description,
            lParams(wrapContent, wrapContent) {
                topMargin = dip(10)
                rightMargin = dip(20)
                leftMargin = dip(20)
            }
        )
    }

    override val root = materialCardView {
        radius = dip(10f)
        elevation = dip(8f)

        addView(
            content,
            FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                // With unspecified gravity, FrameLayout places the content at its default
                // top-start position, and the 20dp top and bottom margins keep it off the card's
                // edges.
                gravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
                bottomMargin = dip(20)
                topMargin = dip(20)
            }
        )
    }

}
