/*
 * Provides one styled section heading. The caller sets the text through the exposed title view,
 * and the root frame only wraps it with zero margins.
 */
package com.mellevo.android.ui.main.events

import android.content.Context
import android.graphics.Typeface

import androidx.core.content.res.ResourcesCompat

import com.mellevo.android.R

import splitties.resources.color
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.textView
import splitties.views.textColor

class SectionTitleView(override val ctx: Context) : Ui {

    val title = textView {
        textSize = 16f
        textColor = color(R.color.wizNightBlue)

        // Edit-mode previews skip the font lookup and fall back to the default typeface.
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
    }

    override val root = frameLayout {
        addView(title, lParams {
            leftMargin = 0
            topMargin = 0
            rightMargin = 0
            bottomMargin = 0
        })
    }
}
