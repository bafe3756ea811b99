/*
 * Stand-in for Splitties' dimensions module: density-independent pixels converted to pixels.
 * dip gives whole pixels for Int values; dp (and dip of a Float) keeps the fraction.
 */
package splitties.dimensions

import android.content.Context
import android.view.View

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Float = value * resources.displayMetrics.density
fun Context.dp(value: Int): Float = value * resources.displayMetrics.density
fun Context.dp(value: Float): Float = value * resources.displayMetrics.density

fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Float = context.dip(value)
fun View.dp(value: Int): Float = context.dp(value)
fun View.dp(value: Float): Float = context.dp(value)
