/*
 * Builds the welcome screen in code with the Splitties view DSL. The top part is a
 * ConstraintLayout with a full-bleed background image, a continue control at its top-end, and a
 * vertical chain of logo, title and description. Below it sits a gray panel holding the login and
 * sign-up buttons. Text sizes, margins, line spacing and logo width scale with a whole-inch
 * estimate of the longest screen side. Properties initialize in declaration order, so every child
 * view exists before the container that adds it, and root is built last from topView and
 * bottomView.
 */
package com.mellevo.android.ui.welcome

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.CHAIN_SPREAD
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID

import com.mellevo.android.R
import com.mellevo.android.extension.font
import com.mellevo.android.ui.common.view.ripple.RippleLinearLayout
import com.mellevo.android.ui.common.view.wiz.setWizEmphasizedTextResource

import java.util.ConcurrentModificationException

import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.backgroundColor
import splitties.views.existingOrNewId
import splitties.views.horizontalPadding
import splitties.views.verticalPadding
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.verticalLayout
import splitties.views.dsl.core.view
import splitties.views.dsl.material.MaterialComponentsStyles

class WelcomeView(override val ctx: Context) : Ui {

    /**
     * Supplies the Material button factory used by loginButton and signUpButton.
     */
    val material = MaterialComponentsStyles(ctx)

    /**
     * Center-crop fills the whole top area without distortion, trimming whichever image side
     * overflows.
     */
    val backgroundView = imageView {
        setImageResource(R.drawable.content_carousel__2_three)
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    val continueButtonLabel = textView {
        setText(R.string.welcome_button_continue)
        // Longest screen side in inches, used to pick a size bucket
        val metrics = context.resources.displayMetrics
        // Both operands are Int, so the inches are truncated: 1920 px at 420 dpi gives 4, which
        // picks the middle bucket (16F).
        val screenSize = maxOf(metrics.widthPixels, metrics.heightPixels) / metrics.densityDpi
        textSize = when {
            screenSize <= 3 -> 12F
            screenSize <= 5 -> 16F
            else -> 20F
        }
        setTextColor(Color.WHITE)
        // Loading the custom font is skipped in layout-editor previews, where the default typeface
        // is shown instead.
        if (!isInEditMode) {
            setTypeface(context.font(R.font.montserrat_medium), Typeface.NORMAL)
        }
    }

    /**
     * The label gets the same whole-inch size bucket as its text size, here as a uniform margin of
     * 14, 16 or 18 dp around the text, which sets the tappable area.
     */
    val continueButton = view(::RippleLinearLayout) {
        gravity = Gravity.CENTER_HORIZONTAL
        add(continueButtonLabel, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            val metrics = context.resources.displayMetrics
            val screenSize = maxOf(metrics.widthPixels, metrics.heightPixels) / metrics.densityDpi
            val margin = dip(
                when {
                    screenSize <= 3 -> 14
                    screenSize <= 5 -> 16
                    else -> 18
                }
            )
            leftMargin = margin
            topMargin = margin
            rightMargin = margin
            bottomMargin = margin
        })
        orientation = LinearLayout.HORIZONTAL
    }

    val mellevoLogo = imageView {
        setImageResource(R.drawable.mellevo_logo)
        // With the percent width set later in the chain loop, this lets the logo's height follow
        // the image's aspect ratio.
        adjustViewBounds = true
    }

    val titleTextView = view(::TextView) {
        // The padding equals the shadow radius, so a shadow drawn around the text is not clipped
        // at the view edges.
        val shadowSize = dip(5)
        setShadowLayer(shadowSize.toFloat(), 0F, 0F, Color.TRANSPARENT)
        setPadding(shadowSize, shadowSize, shadowSize, shadowSize)
        this.setWizEmphasizedTextResource(R.string.welcome_carousel_job_title, color(R.color.wizNightBlue))
        val metrics = context.resources.displayMetrics
        val screenSize = maxOf(metrics.widthPixels, metrics.heightPixels) / metrics.densityDpi
        textSize = when {
            screenSize <= 3 -> 22F
            screenSize <= 5 -> 30F
            else -> 40F
        }
        setTextColor(Color.WHITE)
        if (!isInEditMode) {
            setTypeface(context.font(R.font.montserrat_bold), Typeface.NORMAL)
        }
    }

    val descriptionTextView = textView {
        setText(R.string.welcome_carousel_job_description)
        val metrics = context.resources.displayMetrics
        val screenSize = maxOf(metrics.widthPixels, metrics.heightPixels) / metrics.densityDpi
        textSize = when {
            screenSize <= 3 -> 13F
            screenSize <= 5 -> 16F
            else -> 24F
        }
        setLineSpacing(0F, when {
            screenSize <= 3 -> 1.15F
            screenSize <= 5 -> 1.3F
            else -> 1.4F
        })
        setTextColor(Color.WHITE)
        if (!isInEditMode) {
            setTypeface(context.font(R.font.montserrat_medium), Typeface.NORMAL)
        }
    }

    val topView = constraintLayout {
        backgroundColor = color(R.color.wizParma)

        // Constrained to all four parent edges with MATCH_CONSTRAINT, the image spans the whole
        // ConstraintLayout behind the other children.
        add(backgroundView, lParams(MATCH_CONSTRAINT, MATCH_CONSTRAINT) {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        })

        add(continueButton, lParams(MATCH_CONSTRAINT, MATCH_CONSTRAINT) {
            // These replace the MATCH_CONSTRAINT sizes passed just above, so the button wraps its
            // label and is pinned only to the top-end corner.
            width = WRAP_CONTENT
            height = WRAP_CONTENT
            topToTop = PARENT_ID
            endToEnd = PARENT_ID
        })

        // Middle content connected from top to bottom
        val middleContent = listOf(mellevoLogo, titleTextView, descriptionTextView)
        val lastIdx = middleContent.lastIndex
        val initialSize = middleContent.size
        // It is read only when idx > 0, after the previous iteration has assigned it.
        lateinit var previousView: View
        for (idx in 0..lastIdx) {
            if (middleContent.size != initialSize) throw ConcurrentModificationException()
            val view = middleContent[idx]
            // Existing ConstraintLayout params are reused and reassigned; otherwise new params are
            // created and the view is added with them.
            val existingParams = view.layoutParams as? ConstraintLayout.LayoutParams
            val params = existingParams?.apply {
                width = MATCH_CONSTRAINT
                height = WRAP_CONTENT
            } ?: lParams(MATCH_CONSTRAINT, WRAP_CONTENT)
            params.apply {
                val sideMargin = dip(25)
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                leftMargin = sideMargin
                rightMargin = sideMargin

                if (view == mellevoLogo) {
                    val metrics = context.resources.displayMetrics
                    val screenSize = maxOf(metrics.widthPixels, metrics.heightPixels) / metrics.densityDpi
                    // The logo's percentage of parent width is 0.4 for screens up to 5 inches and
                    // 0.5 beyond. Set in code, the percent is only used in the percent mode.
                    matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT
                    matchConstraintPercentWidth = if (screenSize <= 5) 0.4F else 0.5F
                } else if (view == titleTextView) {
                    val horizontalMargin = dip(20)
                    startToStart = PARENT_ID
                    endToEnd = PARENT_ID
                    leftMargin = horizontalMargin
                    rightMargin = horizontalMargin
                }

                // The head of the chain hangs below the continue button and carries the chain
                // style, CHAIN_SPREAD, which spaces the three views evenly in the height left
                // between the button and the bottom margin.
                if (idx == 0) {
                    topToBottom = continueButton.existingOrNewId
                    verticalChainStyle = CHAIN_SPREAD
                } else {
                    // existingOrNewId gives the view an id if it has none, so the constraint can
                    // refer to it before the view is added.
                    topToBottom = previousView.existingOrNewId
                }
                if (idx == lastIdx) {
                    val margin = dip(20)
                    bottomToBottom = PARENT_ID
                    bottomMargin = margin
                } else {
                    // Linking each bottom to the next view's top, as well as each top to the
                    // previous bottom, makes the links two-way, which ConstraintLayout needs to
                    // treat the views as one chain.
                    bottomToTop = middleContent[idx + 1].existingOrNewId
                }
            }
            if (existingParams == null) {
                add(view, params)
            } else {
                view.layoutParams = params
            }
            previousView = view
        }
    }

    val loginButton = material.button.filled {
        textSize = 18F
        if (!isInEditMode) {
            setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
        }
        isAllCaps = false
        // In each list the first entry matches enabled views and the second, with the negated
        // attribute, matches disabled ones.
        val enabledStates = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled))
        setTextColor(ColorStateList(enabledStates, intArrayOf(color(R.color.wizFrozenGreen), color(R.color.wizDarkFrozenGreen))))
        backgroundTintList = ColorStateList(enabledStates, intArrayOf(color(R.color.wizNightBlue), color(R.color.wizLightNightBlue)))
        cornerRadius = dip(10)
        rippleColor = ColorStateList.valueOf(color(R.color.wizFrozenGreen))
        verticalPadding = dip(24)
        horizontalPadding = dip(36)
        letterSpacing = 0F
        clipToOutline = false
        setText(R.string.welcome_button_login)
        // These three assignments replace the state lists set above, so the login button has
        // night-blue text, a white fill and a parma ripple whether enabled or not.
        setTextColor(color(R.color.wizNightBlue))
        backgroundTintList = ColorStateList.valueOf(Color.WHITE)
        rippleColor = ColorStateList.valueOf(color(R.color.wizParma))
    }

    val signUpButton = material.button.filled {
        textSize = 18F
        if (!isInEditMode) {
            setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
        }
        isAllCaps = false
        val enabledStates = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled))
        setTextColor(ColorStateList(enabledStates, intArrayOf(color(R.color.wizFrozenGreen), color(R.color.wizDarkFrozenGreen))))
        // Unlike login, sign-up keeps the state lists: frozen-green text on night blue when
        // enabled, and the darker and lighter variants when disabled.
        backgroundTintList = ColorStateList(enabledStates, intArrayOf(color(R.color.wizNightBlue), color(R.color.wizLightNightBlue)))
        cornerRadius = dip(10)
        rippleColor = ColorStateList.valueOf(color(R.color.wizFrozenGreen))
        verticalPadding = dip(24)
        horizontalPadding = dip(36)
        letterSpacing = 0F
        clipToOutline = false
        setText(R.string.welcome_button_signup)
    }

    val bottomView = verticalLayout {
        backgroundColor = color(R.color.backgroundGray)
        verticalPadding = dip(15)
        horizontalPadding = dip(25)
        // Turning this off lets the buttons draw ripples and shadows into the panel's padding.
        clipToPadding = false
        gravity = Gravity.CENTER

        add(loginButton, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            width = MATCH_PARENT
        })
        add(signUpButton, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            width = MATCH_PARENT
            topMargin = dip(10)
        })
    }

    /**
     * Both children wrap their content and then share the leftover height 0.8 to 0.2: with 1000 px
     * spare, topView grows by 800 and bottomView by 200.
     */
    override val root = verticalLayout {
        add(topView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            width = MATCH_PARENT
            weight = 0.8F
        })
        add(bottomView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            width = MATCH_PARENT
            height = WRAP_CONTENT
            weight = 0.2F
        })
    }
}
