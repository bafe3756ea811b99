/*
 * Builds a modal white card with the Splitties view DSL, showing a Lottie animation above either a
 * loading group or a loaded group. Each group is a vertical layout, and the loaded group adds a
 * full-width button under its two texts. The views are property initializers that run in
 * declaration order, so every child exists before the layout that adds it. setLoading hides one
 * group and shows the other, and the init block starts the card in the loading state. No text or
 * animation is set here; the public properties expose the views for that.
 */
package com.mellevo.android.ui.common.view.loader

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.mellevo.android.R
import com.mellevo.android.extension.font
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable
import com.mellevo.android.ui.common.view.ripple.RippleTextView
import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.verticalLayout
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import splitties.views.horizontalPadding
import splitties.views.padding

class LoaderModalView(override val ctx: Context): Ui {

    val lottie = view(::LottieAnimationView) {
        // Left without an id here; the existingOrNewId reads in content give it one when the text
        // groups are constrained below it.
        id = View.NO_ID
    }
    val loadingTitleView: TextView = textView {
        textSize = 20f
        // Font loading is skipped in the layout editor preview, where the default typeface is used
        // instead.
        if (!isInEditMode) {
            setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
        }
        gravity = Gravity.CENTER_HORIZONTAL
    }
    val loadingTextView: TextView = textView {
        textSize = 16f
        if (!isInEditMode) {
            setTypeface(context.font(R.font.montserrat_regular), Typeface.NORMAL)
        }
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER_HORIZONTAL
    }
    val loadingContent = verticalLayout {
        id = View.NO_ID
        // Transparent 10dp spacer between the children
        dividerDrawable = ShapeDrawable(RectShape()).also {
            it.setIntrinsicWidth(dip(10))
            it.setIntrinsicHeight(dip(10))
            // SRC_IN with a transparent color turns every drawn pixel transparent, so the divider
            // only takes up space.
            it.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.TRANSPARENT, BlendModeCompat.SRC_IN))
        }
        // Spacers go only between children, so the first and last child get no extra gap.
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        gravity = Gravity.CENTER_HORIZONTAL
        add(loadingTitleView, lParams(height = wrapContent, width = wrapContent))
        add(loadingTextView, lParams(height = wrapContent, width = wrapContent))
    }
    val loadedTitleView: TextView = textView {
        textSize = 20f
        if (!isInEditMode) {
            setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
        }
        gravity = Gravity.CENTER_HORIZONTAL
    }
    val loadedTextView: TextView = textView {
        textSize = 16f
        if (!isInEditMode) {
            setTypeface(context.font(R.font.montserrat_regular), Typeface.NORMAL)
        }
        gravity = Gravity.CENTER_HORIZONTAL
    }

    val loadedButton: RippleTextView =
        view(::RippleTextView) {
            id = View.NO_ID
            textSize = 14f
            if (!isInEditMode) {
                setTypeface(context.font(R.font.montserrat_medium), Typeface.NORMAL)
            }
            // Together with maxLines = 1, the label shrinks to fit a single line of the full-width
            // button instead of wrapping.
            setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            maxLines = 1
            padding = dip(10)
            gravity = Gravity.CENTER_HORIZONTAL
        }

    val loadedContent: LinearLayout = verticalLayout {
        id = View.NO_ID
        // Transparent 10dp spacer between the children
        dividerDrawable = ShapeDrawable(RectShape()).also {
            it.setIntrinsicWidth(dip(10))
            it.setIntrinsicHeight(dip(10))
            it.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.TRANSPARENT, BlendModeCompat.SRC_IN))
        }
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        gravity = Gravity.CENTER_HORIZONTAL
        add(loadedTitleView, lParams(height = wrapContent, width = wrapContent))
        add(loadedTextView, lParams(height = wrapContent, width = wrapContent))
        // The button fills the group's width, while the two texts above it only wrap their
        // content.
        add(loadedButton, lParams(height = wrapContent, width = matchParent))
    }

    val content: ConstraintLayout = constraintLayout {
        id = View.NO_ID
        background = RoundableBackgroundDrawable(Color.WHITE)
        padding = dip(15)
        // Animates the text groups, which are direct children, as they appear and disappear when
        // setLoading changes their visibility.
        layoutTransition = LayoutTransition()

        // Constraining both sides to the parent centers the 81dp animation; with its 70dp side
        // margins it claims 221dp of width in all.
        add(lottie, lParams(width = dip(81), height = dip(81)) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = dip(70)
            rightMargin = dip(70)
        })

        // Both groups get the same constraints and overlap in one slot under the animation;
        // setLoading keeps only one of them visible.
        add(loadingContent, lParams {
            height = wrapContent
            topToBottom = lottie.existingOrNewId
            topMargin = dip(10)
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })

        add(loadedContent, lParams {
            height = wrapContent
            topToBottom = lottie.existingOrNewId
            topMargin = dip(10)
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }

    override val root = frameLayout {
        id = View.NO_ID
        horizontalPadding = dip(35)
        add(content, lParams(width = matchParent, height = wrapContent) {
            width = matchParent
            // Centers the card vertically in the frame, with 35dp of padding on each side.
            gravity = Gravity.CENTER
        })
    }

    /**
     * Setting isVisible to false makes a view GONE, so the hidden group takes no space and the
     * card's height follows the shown group. For example, setLoading(false) hides the loading
     * texts and shows the loaded texts and button.
     */
    fun setLoading(loading: Boolean) {
        loadingContent.isVisible = loading
        loadedContent.isVisible = loading.not()
    }

    init {
        // Declared after every property so the views it touches are already built.
        setLoading(true)
    }
}
