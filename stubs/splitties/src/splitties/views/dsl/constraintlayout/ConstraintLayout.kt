/*
 * Stand-in for Splitties' views-dsl-constraintlayout: the ConstraintLayout factory, its layout params
 * (validated once set up) and the constraint helpers the app calls.
 */
package splitties.views.dsl.constraintlayout

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.view
import splitties.views.existingOrNewId

const val matchConstraints: Int = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
const val parentId: Int = ConstraintLayout.LayoutParams.PARENT_ID

inline fun Ui.constraintLayout(
    @IdRes id: Int = View.NO_ID,
    @StyleRes theme: Int = 0,
    initView: ConstraintLayout.() -> Unit = {}
): ConstraintLayout = view({ ConstraintLayout(it) }, id, theme, initView)

inline fun ConstraintLayout.lParams(
    width: Int = matchConstraints,
    height: Int = matchConstraints,
    initParams: ConstraintLayout.LayoutParams.() -> Unit = {}
): ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(width, height).apply(initParams).apply { validate() }

fun ConstraintLayout.LayoutParams.topOfParent(margin: Int = topMargin) {
    topToTop = parentId
    topMargin = margin
}

fun ConstraintLayout.LayoutParams.bottomOfParent(margin: Int = bottomMargin) {
    bottomToBottom = parentId
    bottomMargin = margin
}

fun ConstraintLayout.LayoutParams.startOfParent(margin: Int = marginStart) {
    startToStart = parentId
    marginStart = margin
}

fun ConstraintLayout.LayoutParams.endOfParent(margin: Int = marginEnd) {
    endToEnd = parentId
    marginEnd = margin
}

fun ConstraintLayout.LayoutParams.startToEndOf(view: View, margin: Int = marginStart) {
    startToEnd = view.existingOrNewId
    marginStart = margin
}

fun ConstraintLayout.LayoutParams.endToStartOf(view: View, margin: Int = marginEnd) {
    endToStart = view.existingOrNewId
    marginEnd = margin
}

fun ConstraintLayout.LayoutParams.topToTopOf(view: View, margin: Int = topMargin) {
    topToTop = view.existingOrNewId
    topMargin = margin
}

fun ConstraintLayout.LayoutParams.topToBottomOf(view: View, margin: Int = topMargin) {
    topToBottom = view.existingOrNewId
    topMargin = margin
}

fun ConstraintLayout.LayoutParams.bottomToBottomOf(view: View, margin: Int = bottomMargin) {
    bottomToBottom = view.existingOrNewId
    bottomMargin = margin
}
