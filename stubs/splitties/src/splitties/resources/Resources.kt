/*
 * Stand-in for Splitties' resources module: colours, strings and drawables looked up by id, with
 * the context's theme.
 */
package splitties.resources

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

@ColorInt
fun Context.color(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

@ColorInt
fun View.color(@ColorRes colorRes: Int): Int = context.color(colorRes)

fun Context.str(@StringRes stringResId: Int): String = getString(stringResId)

fun View.str(@StringRes stringResId: Int): String = context.str(stringResId)

fun Context.drawable(@DrawableRes drawableResId: Int): Drawable? = AppCompatResources.getDrawable(this, drawableResId)

fun View.drawable(@DrawableRes drawableResId: Int): Drawable? = context.drawable(drawableResId)
