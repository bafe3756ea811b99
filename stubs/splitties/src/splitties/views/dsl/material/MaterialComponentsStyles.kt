/*
 * Stand-in for Splitties' views-dsl-material: MaterialComponentsStyles wraps its context with a theme
 * overlay (stubs/splitties/res) whose attributes point at the Material Components widget styles, and
 * builds the styled widgets the app uses from it.
 */
package splitties.views.dsl.material

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.core.wrapCtxIfNeeded

class MaterialComponentsStyles(ctx: Context) {
    /** The given context with the styles overlay applied. */
    val ctx: Context = ctx.wrapCtxIfNeeded(R.style.SplittiesMaterialComponentsStyles)

    val button = ButtonMaterialComponentsStyles(this.ctx)
    val textInputLayout = TextInputLayoutMaterialComponentsStyles(this.ctx)
}

class ButtonMaterialComponentsStyles(val ctx: Context) {
    /** A MaterialButton with the Widget.MaterialComponents.Button style. */
    inline fun filled(@IdRes id: Int = View.NO_ID, initView: MaterialButton.() -> Unit = {}): MaterialButton =
        ctx.view({ MaterialButton(it, null, R.attr.Widget_MaterialComponents_Button) }, id, initView = initView)
}

class TextInputLayoutMaterialComponentsStyles(val ctx: Context) {
    /** A TextInputLayout with the Widget.MaterialComponents.TextInputLayout.OutlinedBox style. */
    inline fun outlinedBox(@IdRes id: Int = View.NO_ID, initView: TextInputLayout.() -> Unit = {}): TextInputLayout =
        ctx.view({ TextInputLayout(it, null, R.attr.Widget_MaterialComponents_TextInputLayout_OutlinedBox) }, id, initView = initView)
}

/** Adds a TextInputEditText with [id] to this layout, full width, and returns it. */
inline fun TextInputLayout.addInput(@IdRes id: Int, initView: TextInputEditText.() -> Unit = {}): TextInputEditText {
    val input = context.view({ TextInputEditText(it) }, id, initView = initView)
    addView(input, LinearLayout.LayoutParams(matchParent, wrapContent))
    return input
}

inline fun Ui.materialCardView(
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: MaterialCardView.() -> Unit = {}
): MaterialCardView = view({ MaterialCardView(it) }, id, theme, initView)
