/*
 * Builds a filled rounded-rectangle Drawable in one color, with each corner radius settable on its
 * own. Radii cascade from radius to topRadius or bottomRadius and then to each corner, so passing
 * only bottomRadius = 0f rounds just the top corners. The default radius is 10 dp converted to
 * pixels.
 */
package com.mellevo.android.ui.common.res.drawable

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

import androidx.annotation.ColorInt

import splitties.init.appCtx

internal object RoundableBackgroundDrawable {
  operator fun invoke(
    @ColorInt color: Int,
    radius: Float = 10 * appCtx.resources.displayMetrics.density,
    topRadius: Float = radius,
    bottomRadius: Float = radius,
    topLeftRadius: Float = topRadius,
    topRightRadius: Float = topRadius,
    bottomRightRadius: Float = bottomRadius,
    bottomLeftRadius: Float = bottomRadius
  ): Drawable {
    // The array holds an x and a y radius for each corner, clockwise from top-left, and the null
    // inset leaves the shape filled.
    return ShapeDrawable(
      RoundRectShape(
        floatArrayOf(
          topLeftRadius, topLeftRadius,
          topRightRadius, topRightRadius,
          bottomRightRadius, bottomRightRadius,
          bottomLeftRadius, bottomLeftRadius
        ),
        null,
        null
      )
    ).apply {
      // SRC_IN keeps the shape's coverage and replaces its pixels with color, so the shape is
      // drawn in that color.
      colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
  }
}
