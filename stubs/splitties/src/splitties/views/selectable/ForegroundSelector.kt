/*
 * Stand-in for Splitties' views-selectable modules: the shared part of the selectable views, a
 * drawable drawn over the view's content that follows its pressed/focused state and touch hotspot.
 */
package splitties.views.selectable

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View

internal class ForegroundSelector(private val view: View) {
    var drawable: Drawable? = null
        set(value) {
            field?.callback = null
            field = value
            value?.let {
                it.callback = view
                if (it.isStateful) it.state = view.drawableState
                it.setBounds(0, 0, view.width, view.height)
            }
            view.setWillNotDraw(false)
            view.invalidate()
        }

    fun stateChanged() {
        drawable?.let { if (it.isStateful) it.state = view.drawableState }
    }

    fun isSelector(who: Drawable) = who === drawable
    fun jumpToCurrentState() = drawable?.jumpToCurrentState()
    fun hotspotChanged(x: Float, y: Float) = drawable?.setHotspot(x, y)
    fun sizeChanged(w: Int, h: Int) = drawable?.setBounds(0, 0, w, h)
    fun draw(canvas: Canvas) = drawable?.draw(canvas)
}
