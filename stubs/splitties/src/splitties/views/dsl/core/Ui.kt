/*
 * Stand-in for Splitties' views-dsl (core): the Ui interface, the view factories and the theme
 * wrapping they share.
 */
package splitties.views.dsl.core

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StyleRes

/** A user interface written in code: its context and its root view. */
interface Ui {
    val ctx: Context
    val root: View
}

/** This context, or a themed wrapper of it when [theme] is not 0. */
fun Context.wrapCtxIfNeeded(@StyleRes theme: Int): Context =
    if (theme == 0) this else ContextThemeWrapper(this, theme)

inline fun <V : View> Context.view(
    createView: (Context) -> V,
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: V.() -> Unit = {}
): V = createView(wrapCtxIfNeeded(theme)).also { it.id = id }.apply(initView)

inline fun <V : View> View.view(
    createView: (Context) -> V,
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: V.() -> Unit = {}
): V = context.view(createView, id, theme, initView)

inline fun <V : View> Ui.view(
    createView: (Context) -> V,
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: V.() -> Unit = {}
): V = ctx.view(createView, id, theme, initView)

/** Creates a [V] through its (Context) constructor. */
inline fun <reified V : View> Ui.view(
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: V.() -> Unit = {}
): V = ctx.view({ V::class.java.getConstructor(Context::class.java).newInstance(it) }, id, theme, initView)
