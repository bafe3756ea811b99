/*
 * Stand-in for Splitties' views module: padding, colour, resource and id properties and the click
 * helper the app calls. The write-only properties have no usable getter.
 */
package splitties.views

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

private const val NO_GETTER = "Write-only property"

private fun noGetter(): Nothing = throw UnsupportedOperationException(NO_GETTER)

var View.padding: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.HIDDEN) get() = noGetter()
    set(value) = setPadding(value, value, value, value)

var View.horizontalPadding: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.HIDDEN) get() = noGetter()
    set(value) = setPadding(value, paddingTop, value, paddingBottom)

var View.verticalPadding: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.HIDDEN) get() = noGetter()
    set(value) = setPadding(paddingLeft, value, paddingRight, value)

var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

var TextView.textColor: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.HIDDEN) get() = noGetter()
    set(@ColorInt value) = setTextColor(value)

var View.backgroundColor: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.HIDDEN) get() = noGetter()
    set(@ColorInt value) = setBackgroundColor(value)

var ImageView.imageResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.HIDDEN) get() = noGetter()
    set(@DrawableRes value) = setImageResource(value)

var TextView.textResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.HIDDEN) get() = noGetter()
    set(@StringRes value) = setText(value)

fun TextView.centerText() {
    gravity = Gravity.CENTER
}

inline fun View.onClick(crossinline handler: () -> Unit) = setOnClickListener { handler() }

fun generateViewId(): Int = View.generateViewId()

/** This view's id, after giving it a generated one if it had none. */
val View.existingOrNewId: Int
    get() {
        if (id == View.NO_ID) id = generateViewId()
        return id
    }
