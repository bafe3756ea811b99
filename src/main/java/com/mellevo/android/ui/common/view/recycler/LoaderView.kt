/*
 * Builds an indeterminate progress spinner, tinted from a color resource, centered in a frame
 * layout with 50dp of space above it and 100dp below it.
 */
package com.mellevo.android.ui.common.view.recycler

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent

internal class LoaderView(override val ctx: Context, @ColorRes tint: Int) : Ui {

    val loader: ProgressBar = view(::ProgressBar) {
        id = View.NO_ID
        isIndeterminate = true
        // The resource id is resolved to a color through ctx before it tints the spinning
        // drawable.
        indeterminateDrawable.setTint(color(tint))
    }

    override val root: View = frameLayout {
        id = View.NO_ID
        add(loader, lParams(height = wrapContent, width = wrapContent) {
            topMargin = dip(50)
            bottomMargin = dip(100)
            gravity = Gravity.CENTER
        })
    }
}
