/*
 * Builds the onboarding sign-up screen in code with the Splitties view DSL: a title, five outlined
 * text fields, a disclaimer checkbox row and a submit button, stacked in a ConstraintLayout inside
 * a ScrollView inside a FrameLayout root. Properties initialize in declaration order, so every
 * view must be declared before `content`, which reads them all to build the vertical chain. Each
 * field builder stores its inner edit text in a `lateinit` property, so that property is readable
 * once the field's initializer has run. The birth date and city inputs cannot take keyboard focus;
 * transparent ripple overlays placed over those fields receive their taps instead, and click
 * handling for them is set up elsewhere.
 */
package com.mellevo.android.ui.onboarding

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.mellevo.android.R
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable
import com.mellevo.android.ui.common.view.ripple.RippleLinearLayout

import java.util.ConcurrentModificationException

import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.resources.color
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.scrollView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.material.MaterialComponentsStyles
import splitties.views.existingOrNewId
import splitties.views.generateViewId

/**
 * Implements the Splitties `Ui` contract: `ctx` is used to build every view, and `root` is the
 * view handed to whoever displays this UI.
 */
class OnboardingView(override val ctx: Context) : Ui {

    /**
     * Style factory that supplies the outlined text input layouts and the filled button below, so
     * they take Material Components styling.
     */
    val material = MaterialComponentsStyles(ctx)

    val titleView = textView {
        setText(R.string.onboarding_title)
        setTextSize(24f)
        // Font loading is skipped in edit mode so layout previews still render; at runtime the
        // custom font replaces the default one.
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        gravity = Gravity.CENTER_HORIZONTAL
    }

    val emailField = material.textInputLayout.outlinedBox {
        if (!isInEditMode) {
            setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        }
        hint = resources.getString(R.string.connect_hint_login)
        // A single-space helper text keeps the helper line's space reserved, so later showing or
        // clearing an error does not change the field's height.
        helperText = " "
        val input = TextInputEditText(context).apply {
            id = generateViewId()
            inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            setTextSize(15f)
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
        }
        addView(input, LinearLayout.LayoutParams(matchParent, wrapContent))
        // The `lateinit` declaration below has no initializer, so the value assigned here during
        // this initializer is kept once initialization reaches that declaration.
        emailFieldInput = input
    }
    lateinit var emailFieldInput: TextInputEditText

    val firstNameField = material.textInputLayout.outlinedBox {
        if (!isInEditMode) {
            setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        }
        hint = resources.getString(R.string.onboarding_form_hint_first_name)
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        val input = TextInputEditText(context).apply {
            id = generateViewId()
            inputType = InputType.TYPE_CLASS_TEXT
            setTextSize(15f)
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
        }
        addView(input, LinearLayout.LayoutParams(matchParent, wrapContent))
        firstNameFieldInput = input
    }
    lateinit var firstNameFieldInput: TextInputEditText

    val lastNameField = material.textInputLayout.outlinedBox {
        if (!isInEditMode) {
            setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        }
        hint = resources.getString(R.string.onboarding_form_hint_last_name)
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        val input = TextInputEditText(context).apply {
            id = generateViewId()
            inputType = InputType.TYPE_CLASS_TEXT
            setTextSize(15f)
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
            // Last name is the last field that can be typed into, because the birth date and city
            // inputs are not focusable, so its keyboard action closes input instead of moving to
            // the next field.
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        addView(input, LinearLayout.LayoutParams(matchParent, wrapContent))
        lastNameFieldInput = input
    }
    lateinit var lastNameFieldInput: TextInputEditText

    val birthDateField = material.textInputLayout.outlinedBox {
        if (!isInEditMode) {
            setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        }
        hint = resources.getString(R.string.onboarding_form_hint_birth_date)
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        val input = TextInputEditText(context).apply {
            id = generateViewId()
            inputType = InputType.TYPE_CLASS_TEXT
            setTextSize(15f)
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
            // Not focusable, so a tap does not open the keyboard; the value is meant to arrive
            // from another source that reacts to `birthDateFieldClickOverlay`.
            isFocusable = false
        }
        addView(input, LinearLayout.LayoutParams(matchParent, wrapContent))
        birthDateFieldInput = input
    }
    lateinit var birthDateFieldInput: TextInputEditText

    /**
     * Transparent layer placed over the birth date field in `content`; the 5dp rounded background
     * clips its ripple to rounded corners, and no click listener is attached in this class.
     */
    val birthDateFieldClickOverlay = RippleLinearLayout(ctx).apply {
        val roundRadius = dp(5)
        background = RoundableBackgroundDrawable(radius = roundRadius, color = Color.TRANSPARENT)
        rippleColorRes = R.color.wizLightParma
        isHapticFeedbackEnabled = true
        orientation = LinearLayout.HORIZONTAL
    }

    val cityField = material.textInputLayout.outlinedBox {
        if (!isInEditMode) {
            setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        }
        hint = resources.getString(R.string.onboarding_form_hint_city)
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        val input = TextInputEditText(context).apply {
            id = generateViewId()
            inputType = InputType.TYPE_CLASS_TEXT
            setTextSize(15f)
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
            // As with birth date, the city input takes no keyboard focus and relies on
            // `cityFieldClickOverlay` for taps.
            isFocusable = false
        }
        addView(input, LinearLayout.LayoutParams(matchParent, wrapContent))
        cityFieldInput = input
    }
    lateinit var cityFieldInput: TextInputEditText

    val cityFieldClickOverlay = RippleLinearLayout(ctx).apply {
        val roundRadius = dp(5)
        background = RoundableBackgroundDrawable(radius = roundRadius, color = Color.TRANSPARENT)
        rippleColorRes = R.color.wizLightParma
        isHapticFeedbackEnabled = true
        orientation = LinearLayout.HORIZONTAL
    }

    val disclaimerCheckBox = MaterialCheckBox(ctx, null).apply {
        // Turning off Material theme colors lets the `wizParma` tint set on the next line take
        // effect instead of the theme's colors.
        setUseMaterialThemeColors(false)
        buttonTintList = ColorStateList.valueOf(context.color(R.color.wizParma))
    }

    val disclaimerText = textView {
        setText(R.string.onboarding_form_disclaimer)
        setTextSize(12f)
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }

    val disclaimerContainer = RippleLinearLayout(ctx).apply {
        background = RoundableBackgroundDrawable(radius = dp(5), color = Color.WHITE)
        rippleColorRes = R.color.wizLightParma
        gravity = Gravity.CENTER_VERTICAL

        val verticalPadding = dip(5)
        // Only the vertical padding changes; the current left and right padding are passed back
        // unchanged.
        setPadding(paddingLeft, verticalPadding, paddingRight, verticalPadding)

        addView(disclaimerCheckBox, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            marginStart = dip(15)
        })

        addView(disclaimerText, LinearLayout.LayoutParams(wrapContent, wrapContent))

        // The whole row is clickable, so a tap on the text or on the empty area toggles the
        // checkbox the same way a tap on the box does.
        setOnClickListener {
            disclaimerCheckBox.toggle()
        }
        orientation = LinearLayout.HORIZONTAL
    }

    val completeSignupButton = material.button.filled {
        setText(R.string.onboarding_form_button_complete_signup)
        setTextSize(18f)
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        isAllCaps = false
        // Color state lists take the first state that matches: an enabled button shows
        // `wizFrozenGreen` text, and a disabled one (`-state_enabled`) shows `wizDarkFrozenGreen`.
        setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled)
                ),
                intArrayOf(
                    context.color(R.color.wizFrozenGreen),
                    context.color(R.color.wizDarkFrozenGreen)
                )
            )
        )
        // The background follows the same enabled and disabled split, so disabling the button, for
        // example until the form is valid, changes its look with no further code.
        backgroundTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ),
            intArrayOf(
                context.color(R.color.wizNightBlue),
                context.color(R.color.wizLightNightBlue)
            )
        )
        cornerRadius = dip(10)
        rippleColor = ColorStateList.valueOf(context.color(R.color.wizFrozenGreen))
        // The two `setPadding` calls must run in this order: the first sets 24dp top and bottom,
        // and the second reads those back while setting 36dp on each side, which gives
        // 36/24/36/24dp overall.
        val verticalPadding = dip(24)
        setPadding(paddingLeft, verticalPadding, paddingRight, verticalPadding)
        val horizontalPadding = dip(36)
        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
        letterSpacing = 0f
        clipToOutline = false
    }

    val content: ConstraintLayout = constraintLayout {
        // Lets the container itself hold focus in touch mode, so focus can rest somewhere other
        // than a text field.
        isFocusableInTouchMode = true

        // Chains the form views vertically, each one spanning the parent's width
        val views = listOf<View>(
            titleView, emailField, firstNameField, lastNameField, birthDateField,
            cityField, disclaimerContainer, completeSignupButton
        )
        val lastIndex = views.lastIndex
        val initialSize = views.size
        lateinit var previousView: View
        for (index in 0..lastIndex) {
            if (views.size != initialSize) throw ConcurrentModificationException()
            val view = views[index]
            // Views built by the DSL here usually have no ConstraintLayout params yet, so new
            // params are created and the view is added; if params already exist they are reused
            // and only reassigned, which avoids adding the view twice.
            val existingParams = view.layoutParams as? ConstraintLayout.LayoutParams
            val params = existingParams?.apply {
                width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                height = wrapContent
            } ?: lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, wrapContent)

            params.apply {
                // Defaults for every view are a 7dp top margin and 15dp side margins pinned to
                // both parent edges; the `when` below then overrides these for the title, the
                // disclaimer row and the button.
                topMargin = dip(7)
                val horizontalMargin = dip(15)
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                leftMargin = horizontalMargin
                rightMargin = horizontalMargin

                when (view) {
                    // The title is also index 0, so its top is anchored to the parent again by the
                    // `index == 0` branch below; it gets a 15dp top margin and wider 25dp side
                    // margins.
                    titleView -> {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        topMargin = dip(15)
                        bottomMargin = dip(7)
                        val titleMargin = dip(25)
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        leftMargin = titleMargin
                        rightMargin = titleMargin
                    }
                    disclaimerContainer -> {
                        topMargin = dip(5)
                    }
                    completeSignupButton -> {
                        // The button is the last view, so the `index == lastIndex` branch sets the
                        // same bottom anchor; the `when` adds the 15dp bottom margin.
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomMargin = dip(15)
                    }
                }

                // Linking each view both to the one above (`topToBottom`) and to the one below
                // (`bottomToTop`) makes a vertical chain; the head of the chain carries the chain
                // style, here spread.
                if (index == 0) {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                } else {
                    // `existingOrNewId` gives the view an ID if it has none, because constraints
                    // refer to views only by ID; `previousView` is always set by the time index 1
                    // is reached.
                    topToBottom = previousView.existingOrNewId
                }
                if (index == lastIndex) {
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                } else {
                    // The next view gets its ID here, before it is added; the same call later in
                    // the loop returns that same ID, so both links match.
                    bottomToTop = views[index + 1].existingOrNewId
                }
            }

            if (existingParams == null) addView(view, params) else view.layoutParams = params
            previousView = view
        }

        // Added after the chained views, so it is drawn on top of the birth date field;
        // MATCH_CONSTRAINT with all four edges tied to the field makes it as large as the field,
        // less a 6dp top and 17dp bottom inset.
        addView(birthDateFieldClickOverlay, lParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ) {
            val fieldId = birthDateField.existingOrNewId
            topToTop = fieldId
            leftToLeft = fieldId
            bottomToBottom = fieldId
            rightToRight = fieldId
            topMargin = dip(6)
            bottomMargin = dip(17)
        })

        // Same layout as the birth date overlay, applied to the city field.
        addView(cityFieldClickOverlay, lParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ) {
            val fieldId = cityField.existingOrNewId
            topToTop = fieldId
            leftToLeft = fieldId
            bottomToBottom = fieldId
            rightToRight = fieldId
            topMargin = dip(6)
            bottomMargin = dip(17)
        })
    }

    val scrollingContent = scrollView {
        // The content is as wide as the scroll view and as tall as it needs to be, so the form
        // scrolls once it is taller than the screen.
        addView(content, FrameLayout.LayoutParams(matchParent, wrapContent))
    }

    override val root = frameLayout {
        // The params are created with wrap_content and then given a match_parent width, so the
        // scroll view fills the root's width, and its height is centered when the form is shorter
        // than the screen.
        addView(scrollingContent, FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
            width = matchParent
            gravity = Gravity.CENTER
        })
    }

}
