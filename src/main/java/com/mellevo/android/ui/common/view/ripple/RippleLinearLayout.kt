/*
 * A clickable LinearLayout that draws a ripple over its content, 10% black by default. Its two
 * color properties are write-only, and each assignment builds a new foreground ripple.
 */
package com.mellevo.android.ui.common.view.ripple

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable

import androidx.core.graphics.ColorUtils

import splitties.resources.color

import splitties.views.selectable.SelectableLinearLayout

class RippleLinearLayout(context: Context) : SelectableLinearLayout(context) {
    var rippleColor: Int
        get() = throw NoSuchMethodException()
        set(value) {
            // The current background becomes the ripple mask, so the ripple is limited to that
            // background's shape.
            foregroundSelector = RippleDrawable(ColorStateList.valueOf(value), null, background)
        }

    var rippleColorRes: Int
        get() = throw NoSuchMethodException()
        set(value) {
            rippleColor = context.color(value)
        }

    init {
        isClickable = true
        clipToOutline = true
        // 255 * 0.1 truncates to an alpha of 25.
        rippleColor = ColorUtils.setAlphaComponent(context.color(android.R.color.black), (255 * 0.1).toInt())
    }
}
