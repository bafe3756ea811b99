/*
 * Stand-in for Splitties' views-dsl (core): layout params for frame and linear layouts, the size
 * constants, margins and adding a view with its params.
 */
package splitties.views.dsl.core

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

@Suppress("unused")
val LinearLayout.vertical: Int get() = LinearLayout.VERTICAL

inline fun FrameLayout.lParams(
    width: Int = wrapContent,
    height: Int = wrapContent,
    gravity: Int = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY,
    initParams: FrameLayout.LayoutParams.() -> Unit = {}
): FrameLayout.LayoutParams = FrameLayout.LayoutParams(width, height).also { it.gravity = gravity }.apply(initParams)

inline fun LinearLayout.lParams(
    width: Int = wrapContent,
    height: Int = wrapContent,
    gravity: Int = -1,
    weight: Float = 0f,
    initParams: LinearLayout.LayoutParams.() -> Unit = {}
): LinearLayout.LayoutParams = LinearLayout.LayoutParams(width, height).also {
    it.gravity = gravity
    it.weight = weight
}.apply(initParams)

/** Adds [view] with [lp] and returns it. */
fun <V : View> ViewGroup.add(view: V, lp: ViewGroup.LayoutParams): V = view.also { addView(it, lp) }

/** Write-only: sets the left and right margins. */
var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    @Deprecated("Write-only property", level = DeprecationLevel.HIDDEN) get() = throw UnsupportedOperationException()
    set(value) {
        leftMargin = value
        rightMargin = value
    }

var ViewGroup.MarginLayoutParams.endMargin: Int
    get() = marginEnd
    set(value) {
        marginEnd = value
    }
