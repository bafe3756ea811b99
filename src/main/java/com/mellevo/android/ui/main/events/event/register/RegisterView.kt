/*
 * Builds a registration form screen in code as a splitties Ui. A small drag handle sits above a
 * white panel. The panel's header shows a location line between two thin separators, and below it
 * a scrolling column holds a title, a description, four outlined text fields, a resume upload
 * button, two tappable disclaimer rows and a register button. Properties are created in
 * declaration order, and each one wires in only views declared before it; the root constraint
 * layout attaches the whole tree last. The init block then calls setUploadResumeButtonState, which
 * restyles the upload button once every property exists.
 */
package com.mellevo.android.ui.main.events.event.register

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.NestedScrollView

import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mellevo.android.R
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable
import com.mellevo.android.ui.common.view.ripple.RippleLinearLayout

import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.resources.color
import splitties.resources.drawable
import splitties.resources.str
import splitties.views.bottomPadding
import splitties.views.centerText
import splitties.views.generateViewId
import splitties.views.horizontalPadding
import splitties.views.onClick
import splitties.views.verticalPadding
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.bottomToBottomOf
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.endToStartOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.startOfParent
import splitties.views.dsl.constraintlayout.startToEndOf
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.constraintlayout.topToTopOf
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.verticalLayout
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.core.wrapCtxIfNeeded
import splitties.views.dsl.material.MaterialComponentsStyles
import splitties.views.dsl.material.R.attr

/**
 * Ui requires ctx and root. Every property below is built from ctx while the class is constructed,
 * so all views exist once the constructor returns.
 */
class RegisterView(override val ctx: Context) : Ui {

    /**
     * Supplies the context that the text fields and buttons wrap with their theme overlays.
     */
    val material = MaterialComponentsStyles(ctx)

    /**
     * A gray handle drawn by RoundableBackgroundDrawable; its 50 by 4 dp size and position come
     * from root below.
     */
    val draggableLine = view(::View) {
        background = RoundableBackgroundDrawable(context.color(R.color.gray))
    }

    /**
     * Black at alpha (0.1 * 255).toInt() = 25 gives a faint gray line, and both separators share
     * this color.
     */
    val leftSeparator = view(::View) { setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, (0.1 * 255).toInt())) }
    val rightSeparator = view(::View) { setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, (0.1 * 255).toInt())) }

    val location = textView {
        textSize = 14f
        // Fonts are loaded only outside the layout editor preview, where isInEditMode is true, so
        // the preview keeps the default typeface. Every such guard below works the same way.
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        centerText()
    }

    /**
     * White fading to transparent from top to bottom. In content it is laid over the top of the
     * scrolling area, so text fades out under the header. Elevation -1 keeps it above
     * scrollableContainer at -2.
     */
    val topFadeView = view(::View) {
        background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.WHITE, Color.TRANSPARENT))
        elevation = -1f
    }

    val title = textView {
        setText(R.string.main_event_register_title)
        textSize = 24f
        setTextColor(context.color(R.color.wizNightBlue))
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        centerText()
    }

    val description = textView {
        setText(R.string.main_event_register_description)
        textSize = 16f
        // Adds 0 px and uses a 1.3 multiplier, so lines are 30% taller than the font's default
        // spacing.
        setLineSpacing(0f, 1.3f)
        setTextColor(context.color(R.color.wizNightBlue))
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        centerText()
    }

    /**
     * Assigned inside firstNameField's initializer, so it is ready once that property exists.
     * Reading it from an initializer placed above firstNameField would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var firstNameFieldInput: TextInputEditText

    /**
     * Themed with the sky-blue overlay and built with the outlined-box default style attribute.
     * The last name, email and phone fields repeat the same recipe.
     */
    val firstNameField = TextInputLayout(
        material.ctx.wrapCtxIfNeeded(R.style.Mellevo_SkyBlueAccent),
        null,
        attr.Widget_MaterialComponents_TextInputLayout_OutlinedBox
    ).apply {
        // The layout has no id, while its edit text gets a generated one. Only views with an id
        // take part in saving and restoring view state, so the typed text belongs to the inner
        // input.
        id = View.NO_ID
        if (!isInEditMode) setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        hint = str(R.string.main_event_register_hint_first_name)
        // A blank helper text keeps the helper row under the box present, so an error shown in
        // that row later does not change the field's height.
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        val inputId = generateViewId()
        firstNameFieldInput = TextInputEditText(context.wrapCtxIfNeeded(0)).apply {
            id = inputId
            inputType = InputType.TYPE_CLASS_TEXT
            textSize = 15f
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
        }
        // TextInputLayout moves an added EditText into its own input frame, which is why the input
        // is attached with addView after the layout is built.
        addView(firstNameFieldInput, LinearLayout.LayoutParams(matchParent, wrapContent))
    }

    lateinit var lastNameFieldInput: TextInputEditText

    val lastNameField = TextInputLayout(
        material.ctx.wrapCtxIfNeeded(R.style.Mellevo_SkyBlueAccent),
        null,
        attr.Widget_MaterialComponents_TextInputLayout_OutlinedBox
    ).apply {
        id = View.NO_ID
        if (!isInEditMode) setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        hint = str(R.string.main_event_register_hint_last_name)
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        val inputId = generateViewId()
        lastNameFieldInput = TextInputEditText(context.wrapCtxIfNeeded(0)).apply {
            id = inputId
            inputType = InputType.TYPE_CLASS_TEXT
            textSize = 15f
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
            // The keyboard shows a Done action for this field instead of moving on to another one.
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        addView(lastNameFieldInput, LinearLayout.LayoutParams(matchParent, wrapContent))
    }

    lateinit var emailFieldInput: TextInputEditText

    val emailField = TextInputLayout(
        material.ctx.wrapCtxIfNeeded(R.style.Mellevo_SkyBlueAccent),
        null,
        attr.Widget_MaterialComponents_TextInputLayout_OutlinedBox
    ).apply {
        id = View.NO_ID
        if (!isInEditMode) setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        hint = str(R.string.main_event_register_hint_email)
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        val inputId = generateViewId()
        emailFieldInput = TextInputEditText(context.wrapCtxIfNeeded(0)).apply {
            id = inputId
            // Combining the text class with the email variation asks the keyboard for an
            // email-oriented layout.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            textSize = 15f
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        addView(emailFieldInput, LinearLayout.LayoutParams(matchParent, wrapContent))
    }

    lateinit var phoneFieldInput: TextInputEditText

    val phoneField = TextInputLayout(
        material.ctx.wrapCtxIfNeeded(R.style.Mellevo_SkyBlueAccent),
        null,
        attr.Widget_MaterialComponents_TextInputLayout_OutlinedBox
    ).apply {
        id = View.NO_ID
        if (!isInEditMode) setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        hint = str(R.string.main_event_register_hint_phone)
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        val inputId = generateViewId()
        phoneFieldInput = TextInputEditText(context.wrapCtxIfNeeded(0)).apply {
            id = inputId
            // The phone class asks the keyboard for a phone-number layout.
            inputType = InputType.TYPE_CLASS_PHONE
            textSize = 15f
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        addView(phoneFieldInput, LinearLayout.LayoutParams(matchParent, wrapContent))
    }

    val resumeTitleView = textView {
        setText(R.string.main_event_register_resume)
        textSize = 15f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }

    /**
     * Recolors the upload button to sky blue for the normal state or coral for the error state.
     * Text, icon and background tint all get that one color. Each call rebuilds the background as
     * a ripple whose content is the dashed-border drawable and whose mask is a white
     * RoundableBackgroundDrawable, so the ripple is limited to the mask's shape. The ripple color
     * is the state color at alpha (255 * 0.15).toInt() = 38. The function reads
     * uploadResumeButton, so it must run only after that property is initialized, as the init
     * block ensures.
     */
    fun setUploadResumeButtonState(error: Boolean) {
        val color = ctx.color(if (error) R.color.wizCoral else R.color.wizSkyBlue)
        val colorStateList = ColorStateList.valueOf(color)
        uploadResumeButton.apply {
            iconTint = colorStateList
            setTextColor(colorStateList)
            background = RippleDrawable(ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, (255 * 0.15).toInt())), ctx.drawable(R.drawable.bg_dashed_button), RoundableBackgroundDrawable(Color.WHITE))
            backgroundTintList = colorStateList
        }
    }

    /**
     * Several styles set here are replaced when init calls setUploadResumeButtonState: the text
     * color, icon tint, background and background tint. Properties assigned twice below keep only
     * their later value, so the text size ends at 16 and the horizontal padding at 24 dp.
     */
    val uploadResumeButton = MaterialButton(
        material.ctx.wrapCtxIfNeeded(R.style.Mellevo_SkyBlueAccent),
        null,
        attr.Widget_MaterialComponents_Button
    ).apply {
        id = View.NO_ID
        textSize = 18f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        isAllCaps = false
        // The first state set that matches wins, so enabled buttons use the first color and
        // disabled buttons the second.
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(context.color(R.color.wizFrozenGreen), context.color(R.color.wizDarkFrozenGreen))
            )
        )
        backgroundTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
            intArrayOf(context.color(R.color.wizNightBlue), context.color(R.color.wizLightNightBlue))
        )
        cornerRadius = dip(10)
        rippleColor = ColorStateList.valueOf(context.color(R.color.wizFrozenGreen))
        verticalPadding = dip(24)
        horizontalPadding = dip(36)
        letterSpacing = 0f
        clipToOutline = false
        textSize = 16f
        setText(R.string.main_event_register_resume_button)
        clipToOutline = true
        setIconResource(R.drawable.upload_file)
        // Reuses the text's enabled and disabled colors for the icon until
        // setUploadResumeButtonState replaces them.
        iconTint = textColors
        // textSize reads back in pixels, so the icon is 1.5 times the 16 sp text measured in
        // pixels. At a scaled density of 2 that is 32 px text and a 48 px icon.
        iconSize = (textSize * 1.5).toInt()
        iconPadding = dip(16)
        horizontalPadding = dip(24)
    }

    /**
     * Built with a null attribute set. Theme colors are switched off so that the sky-blue button
     * tint set next is the one applied.
     */
    val disclaimer1CheckBox = view({ MaterialCheckBox(it, null) }) {
        setUseMaterialThemeColors(false)
        buttonTintList = ColorStateList.valueOf(context.color(R.color.wizSkyBlue))
    }

    val disclaimer1Text = textView {
        textSize = 12f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }

    /**
     * A white row with a sky-blue ripple at alpha (255 * 0.2).toInt() = 51. The checkbox sits 15
     * dp from the start edge, with its label after it.
     */
    val disclaimer1Container = view(::RippleLinearLayout) {
        background = RoundableBackgroundDrawable(Color.WHITE, dp(5))
        rippleColor = ColorUtils.setAlphaComponent(context.color(R.color.wizSkyBlue), (255 * 0.2).toInt())
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        verticalPadding = dip(5)

        addView(disclaimer1CheckBox, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            marginStart = dip(15)
        })

        addView(disclaimer1Text, LinearLayout.LayoutParams(wrapContent, wrapContent))
        // Tapping anywhere on the row toggles the checkbox. The checkbox itself is clickable, so a
        // tap directly on it is handled by the checkbox rather than by this listener.
        onClick {
            disclaimer1CheckBox.toggle()
        }
    }

    val disclaimer2CheckBox = view({ MaterialCheckBox(it, null) }) {
        setUseMaterialThemeColors(false)
        buttonTintList = ColorStateList.valueOf(context.color(R.color.wizSkyBlue))
    }

    val disclaimer2Text = textView {
        setText(R.string.main_event_register_disclaimer2)
        textSize = 12f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }

    /**
     * Uses the same row pattern as disclaimer1Container, but its label text comes from a fixed
     * string resource.
     */
    val disclaimer2Container = view(::RippleLinearLayout) {
        background = RoundableBackgroundDrawable(Color.WHITE, dp(5))
        rippleColor = ColorUtils.setAlphaComponent(context.color(R.color.wizSkyBlue), (255 * 0.2).toInt())
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        verticalPadding = dip(5)

        addView(disclaimer2CheckBox, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            marginStart = dip(15)
        })

        addView(disclaimer2Text, LinearLayout.LayoutParams(wrapContent, wrapContent))
        onClick {
            disclaimer2CheckBox.toggle()
        }
    }

    /**
     * Styled like the upload button but without the sky-blue theme overlay. The second
     * setTextColor call and the second rippleColor below replace the frozen-green ones. Enabled
     * text and the ripple therefore end up sun yellow, and disabled text dark sun yellow.
     */
    val registerButton = MaterialButton(
        material.ctx.wrapCtxIfNeeded(0),
        null,
        attr.Widget_MaterialComponents_Button
    ).apply {
        id = View.NO_ID
        textSize = 18f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        isAllCaps = false
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(context.color(R.color.wizFrozenGreen), context.color(R.color.wizDarkFrozenGreen))
            )
        )
        backgroundTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
            intArrayOf(context.color(R.color.wizNightBlue), context.color(R.color.wizLightNightBlue))
        )
        cornerRadius = dip(10)
        rippleColor = ColorStateList.valueOf(context.color(R.color.wizFrozenGreen))
        verticalPadding = dip(24)
        horizontalPadding = dip(36)
        letterSpacing = 0f
        clipToOutline = false
        setText(R.string.main_event_register_button)

        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(context.color(R.color.wizSunYellow), context.color(R.color.wizDarkSunYellow))
            )
        )
        rippleColor = ColorStateList.valueOf(context.color(R.color.wizSunYellow))
    }

    /**
     * Computed once from ctx and shared by the scroll column's side padding and the separators'
     * outer margins, so their edges line up. It must stay declared before scrollableContent, whose
     * initializer reads it.
     */
    val contentPadding = ctx.dip(15)

    /**
     * Children stack top to bottom in the order they are added. The fields, upload button,
     * disclaimer rows and register button fill the width inside contentPadding, while the title
     * and description are centered. The 40 dp bottom padding leaves space under the register
     * button at the end of the scroll.
     */
    val scrollableContent = verticalLayout {
        horizontalPadding = contentPadding
        addView(title, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = dip(45)
            gravity = Gravity.CENTER_HORIZONTAL
        })
        addView(description, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = dip(15)
            rightMargin = dip(10)
            leftMargin = dip(10)
            gravity = Gravity.CENTER_HORIZONTAL
        })
        addView(firstNameField, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            width = matchParent
            topMargin = dip(20)
        })
        addView(lastNameField, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            width = matchParent
            topMargin = dip(15)
        })
        addView(emailField, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            width = matchParent
            topMargin = dip(15)
        })
        addView(phoneField, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            width = matchParent
            topMargin = dip(10)
        })
        addView(resumeTitleView, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = dip(15)
        })
        addView(uploadResumeButton, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            width = matchParent
            topMargin = dip(15)
        })
        addView(disclaimer1Container, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = dip(20)
        })
        addView(disclaimer2Container, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = dip(10)
        })
        addView(registerButton, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = dip(10)
        })
        bottomPadding = dip(40)
    }

    /**
     * Overscroll effects are off, and the column is forced to full width inside the scroll view.
     * Elevation -2 keeps this view under topFadeView at -1.
     */
    val scrollableContainer = view(::NestedScrollView) {
        overScrollMode = View.OVER_SCROLL_NEVER
        addView(scrollableContent, FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
            gravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
            width = matchParent
        })
        elevation = -2f
    }

    /**
     * Holds the header and the scroll area. The location text sits 25 dp from the top and is
     * centered by constraints to both parent edges.
     */
    val content = constraintLayout {
        background = RoundableBackgroundDrawable(Color.WHITE, bottomRadius = 0f)

        add(location, lParams(wrapContent, wrapContent) {
            topOfParent(dip(25))
            startOfParent()
            endOfParent()
        })

        // Each separator is 1 dp high and centered vertically on the location text through its top
        // and bottom constraints. Horizontally it runs from the contentPadding inset at the outer
        // edge to 18 dp from the location text.
        add(leftSeparator, lParams(height = dip(1)) {
            bottomToBottomOf(location)
            topToTopOf(location)
            startOfParent(contentPadding)
            endToStartOf(location, dip(18))
        })

        add(rightSeparator, lParams(height = dip(1)) {
            bottomToBottomOf(location)
            topToTopOf(location)
            endOfParent(contentPadding)
            startToEndOf(location, dip(18))
        })

        // Fills the space from 10 dp below the separators down to the bottom of the panel.
        // topFadeView uses the same top anchor, so the fade starts exactly where scrolling begins
        // and covers the top 70 dp.
        add(scrollableContainer, lParams {
            topToBottomOf(leftSeparator, dip(10))
            startOfParent()
            endOfParent()
            bottomOfParent()
        })

        add(topFadeView, lParams(height = dip(70)) {
            topToBottomOf(leftSeparator, dip(10))
            startOfParent()
            endOfParent()
        })
    }

    override val root: ConstraintLayout = constraintLayout {
        // Making the root focusable in touch mode gives focus a place to land outside the text
        // fields, for example when a field's focus is cleared.
        isFocusableInTouchMode = true

        // A 50 by 4 dp handle, centered and placed 10 dp below the top; content starts 10 dp below
        // the handle and runs to the bottom.
        add(draggableLine, lParams(dip(50), dip(4)) {
            topOfParent(dip(10))
            startOfParent()
            endOfParent()
        })

        add(content, lParams {
            topToBottomOf(draggableLine, dip(10))
            bottomOfParent()
            startOfParent()
            endOfParent()
        })
    }

    /**
     * Runs after every property initializer, so uploadResumeButton exists, and starts the button
     * in its non-error sky-blue look.
     */
    init {
        setUploadResumeButtonState(false)
    }

}
