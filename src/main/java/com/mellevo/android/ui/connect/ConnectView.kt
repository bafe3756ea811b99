/*
 * Builds the sign-in/sign-up screen in code with the Splitties view DSL. It creates a title, two
 * social buttons, a separator row with a label, login and password fields, a lost-password link, a
 * main button and a toggle link. All of these sit in a ConstraintLayout inside a ScrollView,
 * inside a FrameLayout root. The views are public properties so other code can attach listeners
 * and read the inputs. Properties initialise top to bottom, the layout refers to every view above
 * it, and the init block then fills the texts through setLoginState.
 */
package com.mellevo.android.ui.connect

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.graphics.ColorUtils

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mellevo.android.R
import com.mellevo.android.extension.font
import com.mellevo.android.ui.common.view.ripple.RippleTextView

import kotlin.math.max

import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.backgroundColor
import splitties.views.existingOrNewId
import splitties.views.generateViewId
import splitties.views.horizontalPadding
import splitties.views.textColor
import splitties.views.verticalPadding
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.scrollView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.material.MaterialComponentsStyles
import splitties.views.dsl.material.addInput

/**
 * Ui implementation whose root is the view to display; every view below is created eagerly, once
 * per instance, with ctx.
 */
class ConnectView(override val ctx: Context) : Ui {

        /**
         * Supplies the Material filled-button and outlined text-input-layout builders used below.
         */
        val material = MaterialComponentsStyles(ctx)

        val titleView = textView {
            textSize = 22f
            // Edit mode is the IDE layout preview; there the custom font is not loaded and the
            // default typeface stays.
            if (!isInEditMode) setTypeface(context.font(R.font.montserrat_bold), Typeface.NORMAL)
            textColor = color(R.color.wizNightBlue)
            gravity = Gravity.CENTER_HORIZONTAL
        }

        /**
         * The sections run in order and later assignments replace earlier ones. The final state is
         * white text, the parma tint with the facebook background colour applied after it, a white
         * ripple at 15% alpha, text size 14 or 16, vertical padding 24dp, horizontal padding 16dp
         * and icon padding 8dp.
         */
        val facebookConnectButton = material.button.filled {
            // styles
            textSize = 18f
            if (!isInEditMode) setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
            setAllCaps(false)
            // A ColorStateList uses the first matching state set, so enabled buttons get frozen
            // green text and disabled ones the darker shade.
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                    intArrayOf(color(R.color.wizFrozenGreen), color(R.color.wizDarkFrozenGreen))
                )
            )
            backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(color(R.color.wizNightBlue), color(R.color.wizLightNightBlue))
            )
            cornerRadius = dip(10)
            rippleColor = ColorStateList.valueOf(color(R.color.wizFrozenGreen))

            // sizing
            verticalPadding = dip(24)
            horizontalPadding = dip(36)
            letterSpacing = 0f
            clipToOutline = false

            // accent colours
            textSize = 14f
            // Replaces the enabled/disabled text colours set above with plain white for every
            // state, which textColors later picks up for the icon.
            textColor = Color.WHITE
            backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(color(R.color.wizParma), color(R.color.wizLightParma))
            )
            cornerRadius = dip(10)
            rippleColor = ColorStateList.valueOf(color(R.color.wizLightParma))
            verticalPadding = 0
            horizontalPadding = dip(16)

            // smaller text on small screens
            val displayMetrics = context.resources.displayMetrics
            // The longer screen side in pixels is divided by densityDpi with integer division,
            // giving whole inches rounded down. For example, 800px at 240dpi gives 3, so the size
            // is 14; 1920px at 480dpi gives 4, so the size is 16.
            textSize = if (max(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.densityDpi <= 3) 14f else 16f

            // social network branding
            backgroundColor = color(R.color.facebook)
            // 0.15 * 255 is 38.25, truncated to an alpha of 38.
            rippleColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(Color.WHITE, (0.15 * 255).toInt()))
            setIconResource(R.drawable.ic_facebook)
            // Reuses the current text colours so the icon has the same white as the label.
            iconTint = textColors
            // The textSize getter returns pixels, so the icon is 1.5 times the scaled text height.
            // For example, 14sp at density 3 gives 42px text and a 63px icon.
            iconSize = (textSize * 1.5).toInt()
            iconPadding = dip(16)
            horizontalPadding = dip(24)
            iconPadding = dip(8)
            verticalPadding = dip(24)
            horizontalPadding = dip(16)
        }

        /**
         * Built from the same steps as the Facebook button, differing only in background colour
         * and icon; keep the two in step when changing either.
         */
        val googleConnectButton = material.button.filled {
            // styles
            textSize = 18f
            if (!isInEditMode) setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
            setAllCaps(false)
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                    intArrayOf(color(R.color.wizFrozenGreen), color(R.color.wizDarkFrozenGreen))
                )
            )
            backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(color(R.color.wizNightBlue), color(R.color.wizLightNightBlue))
            )
            cornerRadius = dip(10)
            rippleColor = ColorStateList.valueOf(color(R.color.wizFrozenGreen))

            // sizing
            verticalPadding = dip(24)
            horizontalPadding = dip(36)
            letterSpacing = 0f
            clipToOutline = false

            // accent colours
            textSize = 14f
            textColor = Color.WHITE
            backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(color(R.color.wizParma), color(R.color.wizLightParma))
            )
            cornerRadius = dip(10)
            rippleColor = ColorStateList.valueOf(color(R.color.wizLightParma))
            verticalPadding = 0
            horizontalPadding = dip(16)

            // smaller text on small screens
            val displayMetrics = context.resources.displayMetrics
            textSize = if (max(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.densityDpi <= 3) 14f else 16f

            // social network branding
            backgroundColor = color(R.color.google)
            rippleColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(Color.WHITE, (0.15 * 255).toInt()))
            setIconResource(R.drawable.ic_google)
            iconTint = textColors
            iconSize = (textSize * 1.5).toInt()
            iconPadding = dip(16)
            horizontalPadding = dip(24)
            iconPadding = dip(8)
            verticalPadding = dip(24)
            horizontalPadding = dip(16)
        }

        val leftSeparator = view(::View) {
            // 255 * 0.1 is 25.5, truncated to alpha 25, giving a faint black hairline.
            backgroundColor = ColorUtils.setAlphaComponent(Color.BLACK, (255 * 0.1).toInt())
        }

        val rightSeparator = view(::View) {
            backgroundColor = ColorUtils.setAlphaComponent(Color.BLACK, (255 * 0.1).toInt())
        }

        val separatorTextView = textView {
            setText(R.string.connect_separator_email)
            textSize = 15f
            if (!isInEditMode) setTypeface(context.font(R.font.montserrat_regular), Typeface.NORMAL)
            textColor = color(R.color.wizNightBlue)
            gravity = Gravity.CENTER_HORIZONTAL
        }

        /**
         * Assigned inside the outlinedBox block below, which runs while loginField is built, so it
         * is set before the constructor finishes.
         */
        lateinit var loginFieldInput: TextInputEditText
        val loginField = material.textInputLayout.outlinedBox {
            if (!isInEditMode) typeface = Typeface.create(context.font(R.font.montserrat_regular), Typeface.NORMAL)

            hint = context.resources.getString(R.string.connect_hint_login)
            // A non-empty helper text keeps the helper line area present, so setting an error
            // later does not change the field height and shift the views below.
            helperText = " "
            setErrorTextColor(ColorStateList.valueOf(color(R.color.wizCoral)))

            // The generated id gives the edit text its own id.
            loginFieldInput = addInput(generateViewId()) {
                // The email variation lets the keyboard offer an address layout; the value is not
                // validated here.
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                textSize = 15f
                if (!isInEditMode) setTypeface(context.font(R.font.montserrat_regular), Typeface.NORMAL)
                textColor = color(R.color.wizNightBlue)
                maxLines = 1
                imeOptions = EditorInfo.IME_ACTION_DONE
            }
        }

        lateinit var passwordFieldInput: TextInputEditText
        val passwordField = material.textInputLayout.outlinedBox {
            if (!isInEditMode) typeface = Typeface.create(context.font(R.font.montserrat_regular), Typeface.NORMAL)
            hint = context.resources.getString(R.string.connect_hint_password)
            helperText = " "
            setErrorTextColor(ColorStateList.valueOf(color(R.color.wizCoral)))

            // Adds the end icon that toggles between masked and visible password text.
            endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE

            passwordFieldInput = addInput(generateViewId()) {
                // TYPE_TEXT_VARIATION_PASSWORD masks the characters; the end icon above switches
                // that masking.
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                textSize = 15f
                if (!isInEditMode) setTypeface(context.font(R.font.montserrat_regular), Typeface.NORMAL)
                textColor = color(R.color.wizNightBlue)
                maxLines = 1
                imeOptions = EditorInfo.IME_ACTION_DONE
            }
        }

        val lostPasswordButton = view(::RippleTextView) {
            textSize = 15f
            if (!isInEditMode) setTypeface(context.font(R.font.montserrat_medium), Typeface.NORMAL)
            verticalPadding = dip(12)

            // rendering: colour the styled part of the text
            val spannableString = SpannableString.valueOf(context.resources.getText(R.string.connect_lost_password))
            // single() throws unless the string resource has exactly one StyleSpan, so the
            // translated text must keep exactly one styled section.
            val section = spannableString.getSpans(0, spannableString.length, StyleSpan::class.java).single()

            (spannableString.getSpanStart(section)..spannableString.getSpanEnd(section)).apply {
                // getSpanEnd is already exclusive, so the range's endInclusive passes the same end
                // that setSpan expects. With INCLUSIVE_EXCLUSIVE, text inserted at the start of
                // the section takes the colour and text inserted at its end does not.
                spannableString.setSpan(
                    ForegroundColorSpan(color(R.color.wizParma)),
                    start,
                    endInclusive,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            text = spannableString
            gravity = Gravity.CENTER_HORIZONTAL
        }

        /**
         * Keeps only the base style block: frozen green text and a night-blue tint, both with
         * disabled variants, and padding of 24dp vertical and 36dp horizontal.
         */
        val connectButton = material.button.filled {
            // styles
            textSize = 18f
            if (!isInEditMode) setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
            setAllCaps(false)
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                    intArrayOf(color(R.color.wizFrozenGreen), color(R.color.wizDarkFrozenGreen))
                )
            )
            backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(color(R.color.wizNightBlue), color(R.color.wizLightNightBlue))
            )
            cornerRadius = dip(10)
            rippleColor = ColorStateList.valueOf(color(R.color.wizFrozenGreen))

            // sizing
            verticalPadding = dip(24)
            horizontalPadding = dip(36)
            letterSpacing = 0f
            clipToOutline = false
        }

        /**
         * Its text is not set here; setLoginState gives it a string with a coloured accent.
         */
        val toggleStateButton = view(::RippleTextView) {
            // text
            textSize = 15f
            if (!isInEditMode) setTypeface(context.font(R.font.montserrat_medium), Typeface.NORMAL)
            verticalPadding = dip(12)

            // alignment
            gravity = Gravity.CENTER_HORIZONTAL
        }

        val content = constraintLayout {
            // Captures the layout's context so the lParams blocks below can call ctx.dip for
            // shared values.
            val ctx = context

            // Animates layout changes inside content, such as when lostPasswordButton changes
            // visibility.
            layoutTransition = LayoutTransition()

            // The single side margin used by every full-width row and by the outer ends of the
            // separator lines.
            val constrainedSideMargin = ctx.dip(20)
            // Top of the vertical chain: each later view hangs its top from the bottom of the one
            // before.
            add(titleView, lParams {
                width = matchParent
                topToTop = PARENT_ID
                topMargin = ctx.dip(20)
                startToStart = PARENT_ID
                endToEnd = PARENT_ID

                horizontalMargin = constrainedSideMargin
            })

            add(facebookConnectButton, lParams(width = matchParent, height = wrapContent) {
                topToBottom = titleView.existingOrNewId
                topMargin = dip(15)
                startToStart = PARENT_ID
                endToEnd = PARENT_ID

                horizontalMargin = constrainedSideMargin
            })

            add(googleConnectButton, lParams(width = matchParent, height = wrapContent) {
                topToBottom = facebookConnectButton.existingOrNewId
                topMargin = dip(13)
                startToStart = PARENT_ID
                endToEnd = PARENT_ID

                horizontalMargin = constrainedSideMargin
            })

            // The line is 1dp tall with its top and bottom tied to the label, which centres it
            // vertically on the label; horizontally it runs from the parent start margin to the
            // label's start.
            add(leftSeparator, lParams(height = dip(1)) {
                topToTop = separatorTextView.existingOrNewId
                bottomToBottom = separatorTextView.existingOrNewId
                startToStart = PARENT_ID

                marginStart = constrainedSideMargin
                endToStart = separatorTextView.existingOrNewId
            })

            // Tied start and end to the two separator lines, the label sits horizontally between
            // them with 10dp gaps. Its top follows the Google button, which gives the whole row
            // its vertical position.
            add(separatorTextView, lParams(width = wrapContent, height = wrapContent) {
                topToBottom = googleConnectButton.existingOrNewId
                topMargin = dip(18)
                startToEnd = leftSeparator.existingOrNewId
                marginStart = dip(10)
                endToStart = rightSeparator.existingOrNewId
                marginEnd = dip(10)
            })

            // Mirror of the left line, running from the label's end to the parent end margin.
            add(rightSeparator, lParams(height = dip(1)) {
                topToTop = separatorTextView.existingOrNewId
                bottomToBottom = separatorTextView.existingOrNewId
                startToEnd = separatorTextView.existingOrNewId
                endToEnd = PARENT_ID

                marginEnd = constrainedSideMargin
            })

            // The next rows resume the vertical stack below the separator label rather than below
            // the lines.
            add(loginField, lParams(width = matchParent) {
                topToBottom = separatorTextView.existingOrNewId
                topMargin = dip(18)
                startToStart = PARENT_ID
                endToEnd = PARENT_ID

                horizontalMargin = constrainedSideMargin
            })

            add(passwordField, lParams(width = matchParent) {
                topToBottom = loginField.existingOrNewId
                topMargin = dip(8)
                startToStart = PARENT_ID
                endToEnd = PARENT_ID

                horizontalMargin = constrainedSideMargin
            })

            add(lostPasswordButton, lParams(width = matchParent, height = wrapContent) {
                topToBottom = passwordField.existingOrNewId
                topMargin = dip(5)
                startToStart = PARENT_ID
                endToEnd = PARENT_ID

                horizontalMargin = constrainedSideMargin
            })

            add(connectButton, lParams(width = matchParent, height = wrapContent) {
                topToBottom = lostPasswordButton.existingOrNewId
                topMargin = dip(6)
                bottomMargin = dip(2)
                startToStart = PARENT_ID
                endToEnd = PARENT_ID

                horizontalMargin = constrainedSideMargin
            })

            // Tying the last view's bottom to the parent closes the chain, so the wrap-content
            // height of content is the sum of the views and their margins.
            add(toggleStateButton, lParams(width = matchParent, height = wrapContent) {
                topToBottom = connectButton.existingOrNewId
                topMargin = dip(10)
                bottomToBottom = PARENT_ID
                bottomMargin = dip(10)
                startToStart = PARENT_ID
                endToEnd = PARENT_ID

                horizontalMargin = constrainedSideMargin
            })
        }

        /**
         * Lets the form scroll when its height exceeds the screen, for example with the keyboard
         * open.
         */
        val scrollingContent = scrollView {
            add(content, lParams(width = matchParent, height = wrapContent))
        }

        /**
         * The FrameLayout centres the scroll view vertically when the form is shorter than the
         * screen.
         */
        override val root = frameLayout {
            add(scrollingContent, lParams(width = matchParent) {
                gravity = Gravity.CENTER
            })
        }

        /**
         * Init blocks run in declaration order with property initialisers, so this must stay below
         * every view property it uses.
         */
        init {
            setLoginState()
        }

        /**
         * Puts the screen in its login texts. It can be called again after construction, and the
         * visibility change is then animated by the layout transition.
         */
        fun setLoginState() {
            titleView.setText(R.string.connect_title_login)
            facebookConnectButton.setText(R.string.connect_facebook_login)
            googleConnectButton.setText(R.string.connect_google_login)
            lostPasswordButton.visibility = View.VISIBLE
            connectButton.setText(R.string.connect_button_connect_login)
            // The toggle text gets its single styled section coloured parma through the extension
            // below.
            toggleStateButton.text = toggleStateButton.txtWithColoredAccent(R.string.connect_button_toggle_signup, R.color.wizParma)
        }

        // Colours the single styled section of the given text resource.
        fun View.txtWithColoredAccent(@StringRes txtId: Int, @ColorRes colorId: Int): CharSequence =
            SpannableString.valueOf(context.resources.getText(txtId))
                .apply {
                    // Same rule as for the lost-password text: the resource must contain exactly
                    // one StyleSpan, otherwise single() throws. The span's start and exclusive end
                    // become the range that receives the colour.
                    getSpans(0, length, StyleSpan::class.java)
                        .single()
                        .let { safeSpan ->
                            getSpanStart(safeSpan)..getSpanEnd(safeSpan)
                        }
                        .apply {
                            setSpan(
                                ForegroundColorSpan(color(colorId)),
                                start,
                                endInclusive,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                }
}
