/*
 * Stand-in for Splitties' views-selectable-appcompat SelectableTextView: an AppCompatTextView that
 * draws [foregroundSelector] over its text.
 */
package splitties.views.selectable.appcompat

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import splitties.views.selectable.ForegroundSelector

open class SelectableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Unlike Splitties, whose selectable views start with the theme's selectableItemBackground as
     * their foreground selector, this stub starts with none: nothing is drawn over the text until
     * foregroundSelector is set.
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

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        selector?.draw(canvas)
    }
}
