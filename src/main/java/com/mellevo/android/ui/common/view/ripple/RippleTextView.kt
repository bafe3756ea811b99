/*
 * A clickable TextView that draws a ripple over its content, 10% black by default. Reading either
 * color property throws, and setting one rebuilds the foreground ripple.
 */
package com.mellevo.android.ui.common.view.ripple

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable

import androidx.core.graphics.ColorUtils

import splitties.resources.color

import splitties.views.selectable.appcompat.SelectableTextView

class RippleTextView(
    context: Context
) : SelectableTextView(context) {

    var rippleColor: Int
        get() = throw NoSuchMethodException()
        set(value) {
            // With no content and no mask layer, the ripple is not limited to a background shape.
            foregroundSelector = RippleDrawable(ColorStateList.valueOf(value), null, null)
        }

    var rippleColorRes: Int
        get() = throw NoSuchMethodException()
        set(value) {
            rippleColor = context.color(value)
        }

    init {
        isClickable = true
        clipToOutline = true
        rippleColor = ColorUtils.setAlphaComponent(context.color(android.R.color.black), (255 * 0.1).toInt())
    }
}
