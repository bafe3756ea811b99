/*
 * Stand-in for Splitties' views-selectable SelectableLinearLayout: a LinearLayout that draws
 * [foregroundSelector] over its children.
 */
package splitties.views.selectable

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout

open class SelectableLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Unlike Splitties, whose selectable views start with the theme's selectableItemBackground as
     * their foreground selector, this stub starts with none: nothing is drawn over the children
     * until foregroundSelector is set.
     */
    private var selector: ForegroundSelector? = ForegroundSelector(this)

    var foregroundSelector: Drawable?
        get() = selector?.drawable
        set(value) {
            selector?.drawable = value
        }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        selector?.stateChanged()
    }

    override fun verifyDrawable(who: Drawable): Boolean = selector?.isSelector(who) == true || super.verifyDrawable(who)

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        selector?.jumpToCurrentState()
    }

    override fun drawableHotspotChanged(x: Float, y: Float) {
        super.drawableHotspotChanged(x, y)
        selector?.hotspotChanged(x, y)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        selector?.sizeChanged(w, h)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        selector?.draw(canvas)
    }
}
