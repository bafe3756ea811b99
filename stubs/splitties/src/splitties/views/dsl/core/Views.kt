/*
 * Stand-in for Splitties' views-dsl (core): factories of the widgets the app creates. Text, image and
 * edit views are the AppCompat ones, as Splitties gives when AppCompat is present.
 */
package splitties.views.dsl.core

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

inline fun Context.textView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: TextView.() -> Unit = {}): TextView =
    view({ AppCompatTextView(it) }, id, theme, initView)

inline fun Ui.textView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: TextView.() -> Unit = {}): TextView =
    view({ AppCompatTextView(it) }, id, theme, initView)

inline fun View.textView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: TextView.() -> Unit = {}): TextView =
    view({ AppCompatTextView(it) }, id, theme, initView)

inline fun Context.imageView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: ImageView.() -> Unit = {}): ImageView =
    view({ AppCompatImageView(it) }, id, theme, initView)

inline fun Ui.imageView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: ImageView.() -> Unit = {}): ImageView =
    view({ AppCompatImageView(it) }, id, theme, initView)

inline fun View.imageView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: ImageView.() -> Unit = {}): ImageView =
    view({ AppCompatImageView(it) }, id, theme, initView)

inline fun Context.editText(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: EditText.() -> Unit = {}): EditText =
    view({ AppCompatEditText(it) }, id, theme, initView)

inline fun Ui.editText(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: EditText.() -> Unit = {}): EditText =
    view({ AppCompatEditText(it) }, id, theme, initView)

inline fun View.editText(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: EditText.() -> Unit = {}): EditText =
    view({ AppCompatEditText(it) }, id, theme, initView)

inline fun Context.frameLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: FrameLayout.() -> Unit = {}): FrameLayout =
    view({ FrameLayout(it) }, id, theme, initView)

inline fun Ui.frameLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: FrameLayout.() -> Unit = {}): FrameLayout =
    view({ FrameLayout(it) }, id, theme, initView)

inline fun View.frameLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: FrameLayout.() -> Unit = {}): FrameLayout =
    view({ FrameLayout(it) }, id, theme, initView)

inline fun Context.linearLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: LinearLayout.() -> Unit = {}): LinearLayout =
    view({ LinearLayout(it) }, id, theme, initView)

inline fun Ui.linearLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: LinearLayout.() -> Unit = {}): LinearLayout =
    view({ LinearLayout(it) }, id, theme, initView)

inline fun View.linearLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: LinearLayout.() -> Unit = {}): LinearLayout =
    view({ LinearLayout(it) }, id, theme, initView)

inline fun Context.verticalLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: LinearLayout.() -> Unit = {}): LinearLayout =
    view({ LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, id, theme, initView)

inline fun Ui.verticalLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: LinearLayout.() -> Unit = {}): LinearLayout =
    view({ LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, id, theme, initView)

inline fun View.verticalLayout(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: LinearLayout.() -> Unit = {}): LinearLayout =
    view({ LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, id, theme, initView)

inline fun Context.scrollView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: ScrollView.() -> Unit = {}): ScrollView =
    view({ ScrollView(it) }, id, theme, initView)

inline fun Ui.scrollView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: ScrollView.() -> Unit = {}): ScrollView =
    view({ ScrollView(it) }, id, theme, initView)

inline fun View.scrollView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: ScrollView.() -> Unit = {}): ScrollView =
    view({ ScrollView(it) }, id, theme, initView)

inline fun Context.horizontalScrollView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: HorizontalScrollView.() -> Unit = {}): HorizontalScrollView =
    view({ HorizontalScrollView(it) }, id, theme, initView)

inline fun Ui.horizontalScrollView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: HorizontalScrollView.() -> Unit = {}): HorizontalScrollView =
    view({ HorizontalScrollView(it) }, id, theme, initView)

inline fun View.horizontalScrollView(@IdRes id: Int = View.NO_ID, @StyleRes theme: Int = 0, initView: HorizontalScrollView.() -> Unit = {}): HorizontalScrollView =
    view({ HorizontalScrollView(it) }, id, theme, initView)
