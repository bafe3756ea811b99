/*
 * Builds a job-offer sheet entirely in code. A small handle sits above a white panel that shows a
 * bookmark icon, a company logo with a separator line on each side, and the company name. Under
 * them is a scrolling column: job title, detail items, skill chips, mission and profile texts, and
 * an application form, with an apply button pinned over its bottom edge. Properties are created in
 * declaration order, so each container is built after the views it adds, and `init` runs last to
 * set the default states. Callers then switch sections with setFormIsGone and setJobIsGone, size
 * the separators with configureSeparators once widths are known, and pass job HTML through
 * fixHtml.
 */
package com.mellevo.android.ui.main.job

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.Html
import android.text.InputType
import android.text.Layout
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.NestedScrollView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.android.material.textfield.TextInputEditText
import com.mellevo.android.R
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable
import com.mellevo.android.ui.common.view.ripple.RippleLinearLayout
import com.mellevo.android.ui.common.view.wiz.WizChips
import com.mellevo.android.ui.common.view.wiz.itemDividerWidth
import com.mellevo.android.ui.common.view.wiz.lineDividerHeight

import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.resources.color
import splitties.resources.drawable
import splitties.views.existingOrNewId
import splitties.views.generateViewId
import splitties.views.horizontalPadding
import splitties.views.padding
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.parentId
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.material.MaterialComponentsStyles

class JobView(override val ctx: Context) : Ui {

    /**
     * Exposed as a plain Java field and written only by setJobIsGone, so it holds the last value
     * passed there. It starts false, and `init` never calls setJobIsGone, so the job sections
     * begin visible.
     */
    @JvmField
    var jobIsGone = false

    /**
     * Material Components style factory; every filled button and outlined text input below is
     * created through it, so it must be initialised before them.
     */
    val material = MaterialComponentsStyles(ctx)

    /**
     * Handle bar, sized 50x4dp and centred 10dp below the top of `root`; `content` is anchored
     * 10dp below it.
     */
    val draggableLine = view(::View) {
        id = View.NO_ID
        background = RoundableBackgroundDrawable(context.color(R.color.gray))
    }
    /**
     * Starts without an image; the `init` call to setBookmarked(false) supplies the icon and its
     * tint.
     */
    val bookmarkIconView = imageView()

    /**
     * 10% black: 255 * 0.10 = 25.5, truncated to alpha 25. Both separators have no usable width
     * until configureSeparators assigns one.
     */
    val leftSeparator = view(::View) {
        id = View.NO_ID
        setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, (255 * 0.10).toInt()))
    }
    val rightSeparator = view(::View) {
        id = View.NO_ID
        setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, (255 * 0.10).toInt()))
    }

    /**
     * 70dp converted to pixels; used for both sides of the logo in `content`.
     */
    val companyLogoSize = ctx.dip(70)
    /**
     * clipToOutline clips the logo image to the outline of its white background drawable, and the
     * 6dp elevation keeps it drawn above the scroll area and fade, which have negative elevation.
     */
    val companyLogoView = imageView {
        background = RoundableBackgroundDrawable(Color.WHITE)
        clipToOutline = true
        elevation = dp(6)
    }
    val companyTitle = textView {
        textSize = 14f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }

    /**
     * White-to-transparent gradient laid over the top 70dp of the scroll area, so content
     * scrolling upward fades out under the logo area.
     */
    val topFadeView = view(::View) {
        id = View.NO_ID
        background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.WHITE, Color.TRANSPARENT)
        )
        // Elevation -1 is above the scroll container's -2, so the fade draws over the scrolling
        // content. Both are below siblings at the default elevation, such as the company name.
        elevation = -1f
    }

    /**
     * Balanced line breaking and hyphenation exist only from API 23 (M); older devices keep
     * default wrapping. The title is centred both by text alignment and by gravity.
     */
    val jobTitleView = textView {
        textSize = 21f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            breakStrategy = Layout.BREAK_STRATEGY_BALANCED
            hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NORMAL
        }
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Factory for one single-line detail entry with a 16dp icon tinted night blue. iconPad is in
     * dp (default 5) and becomes the gap between icon and text. If the drawable resolves to null,
     * the text is shown with no icon.
     */
    fun detailsItemView(@DrawableRes iconRes: Int, iconPad: Int = 5): TextView = textView {
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        setSingleLine()
        gravity = Gravity.CENTER_VERTICAL
        val drawable = context.drawable(iconRes)
        if (drawable != null) {
            // setCompoundDrawables uses the drawable's current bounds, so the bounds must be set
            // first; otherwise the icon would not get its 16dp size.
            drawable.setBounds(0, 0, dip(16), dip(16))
            drawable.setTint(context.color(R.color.wizNightBlue))
            // Icon goes on the leading side of the text; the view's own direction is not resolved yet
            if (context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                setCompoundDrawables(drawable, null, null, null)
            } else {
                setCompoundDrawables(null, null, drawable, null)
            }
            compoundDrawablePadding = dip(iconPad)
        }
    }

    /**
     * Padding values are chosen per icon: contract and start date use 6dp, location 3dp, the
     * others the default 5dp.
     */
    val contractTextView = detailsItemView(R.drawable.job_icon_contract, 6)
    val durationTextView = detailsItemView(R.drawable.job_icon_duration)
    val locationTextView = detailsItemView(R.drawable.job_icon_location, 3)
    val startDateTextView = detailsItemView(R.drawable.job_icon_start_date, 6)
    val degreeTextView = detailsItemView(R.drawable.job_icon_degree)
    val domainTextView = detailsItemView(R.drawable.job_icon_domain)
    /**
     * Wrapping row container: the six items keep this order and flow onto new centred lines when a
     * row fills, with 10dp item and line spacing and 5dp inner padding.
     */
    val detailsView = view(::FlexboxLayout) {
        id = View.NO_ID
        flexDirection = FlexDirection.ROW
        justifyContent = JustifyContent.CENTER
        flexWrap = FlexWrap.WRAP
        itemDividerWidth = dip(10)
        lineDividerHeight = dip(10)
        padding = dip(5)

        addView(contractTextView, FlexboxLayout.LayoutParams(wrapContent, wrapContent))
        addView(durationTextView, FlexboxLayout.LayoutParams(wrapContent, wrapContent))
        addView(locationTextView, FlexboxLayout.LayoutParams(wrapContent, wrapContent))
        addView(startDateTextView, FlexboxLayout.LayoutParams(wrapContent, wrapContent))
        addView(degreeTextView, FlexboxLayout.LayoutParams(wrapContent, wrapContent))
        addView(domainTextView, FlexboxLayout.LayoutParams(wrapContent, wrapContent))
    }

    /**
     * Chip list laid out like detailsView. The block assigned to initChip styles a chip as a flat
     * label: transparent fill, gray stroke, not clickable, disabled, and without the enlarged
     * minimum touch target, so chips stay compact.
     */
    val skillsView = view(::WizChips) {
        id = View.NO_ID
        flexWrap = FlexWrap.WRAP
        itemDividerWidth = dip(10)
        lineDividerHeight = dip(10)
        justifyContent = JustifyContent.CENTER

        initChip = {
            textSize = 12f
            setTextColor(context.color(R.color.wizNightBlue))
            chipBackgroundColor = ColorStateList.valueOf(Color.TRANSPARENT)
            chipStrokeColor = ColorStateList.valueOf(context.color(R.color.gray))
            isClickable = false
            isEnabled = false
            setEnsureMinTouchTargetSize(false)
        }
    }

    val missionTitleView = textView {
        setText(R.string.main_job_title_mission)
        textSize = 18f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }
    /**
     * Mission and profile bodies start empty; their text is set from outside, for example after
     * passing it through fixHtml.
     */
    val missionTextView = textView {
        textSize = 14f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_light), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }
    val profileTitleView = textView {
        setText(R.string.main_job_title_profile)
        textSize = 18f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }
    val profileTextView = textView {
        textSize = 14f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_light), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }
    /**
     * The first block repeats the styling shared by the other filled buttons. The second block
     * then overrides it: 14sp white text for every state, Parma tints, 16dp side padding and zero
     * vertical padding. Because later assignments win, only the overrides take effect.
     */
    val toggleJobButton = material.button.filled {
        textSize = 18f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        isAllCaps = false
        setTextColor(ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ),
            intArrayOf(
                context.color(R.color.wizFrozenGreen),
                context.color(R.color.wizDarkFrozenGreen)
            )
        ))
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
        // Each setPadding call changes one axis and keeps the other. The first sets vertical
        // padding to 24dp, the second sets horizontal padding to 36dp.
        setPadding(paddingLeft, dip(24), paddingRight, dip(24))
        setPadding(dip(36), paddingTop, dip(36), paddingBottom)
        letterSpacing = 0f
        clipToOutline = false

        textSize = 14f
        setTextColor(Color.WHITE)
        backgroundTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ),
            intArrayOf(
                context.color(R.color.wizParma),
                context.color(R.color.wizLightParma)
            )
        )
        cornerRadius = dip(10)
        rippleColor = ColorStateList.valueOf(context.color(R.color.wizLightParma))
        setPadding(paddingLeft, 0, paddingRight, 0)
        setPadding(dip(16), paddingTop, dip(16), paddingBottom)

        // The initial "hide" label matches jobIsGone starting false. setJobIsGone replaces the
        // label, the tint and the ripple each time it runs.
        setText(R.string.main_job_button_hide_offer)
    }

    val contactTitleView = textView {
        setText(R.string.main_job_application_title_contact)
        textSize = 15f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }
    /**
     * Assigned inside the emailField initializer, so it is usable once the constructor finishes
     * and must not be read from code that runs earlier in construction.
     */
    lateinit var emailFieldInput: TextInputEditText
    val emailField = material.textInputLayout.outlinedBox {
        if (!isInEditMode) setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        hint = context.getString(R.string.main_job_application_hint_email)
        // A single space keeps the helper-text line present, so an error shown later takes its
        // place without changing the field's height.
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        // A freshly generated id gives each edit text its own id, so the framework saves and
        // restores each field's text separately.
        val editTextId = generateViewId()
        val editText = context.view(::TextInputEditText, editTextId) {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            textSize = 15f
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        // The edit text is added as the layout's child at full width; the outlined box, hint and
        // error styling wrap around it.
        addView(editText, lParams(matchParent, wrapContent))
        emailFieldInput = editText
    }
    lateinit var phoneFieldInput: TextInputEditText
    /**
     * Same construction as emailField, except the input type is the phone class, which typically
     * brings up a numeric keyboard.
     */
    val phoneField = material.textInputLayout.outlinedBox {
        if (!isInEditMode) setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        hint = context.getString(R.string.main_job_application_hint_phone)
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        val editTextId = generateViewId()
        val editText = context.view(::TextInputEditText, editTextId) {
            inputType = InputType.TYPE_CLASS_PHONE
            textSize = 15f
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        addView(editText, lParams(matchParent, wrapContent))
        phoneFieldInput = editText
    }

    val resumeTitleView = textView {
        setText(R.string.main_job_application_title_resume)
        textSize = 15f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }

    /**
     * Shared filled-button styling first, then overrides: 16sp text, an upload icon, and 24dp side
     * padding (vertical padding stays 24dp). The icon size is 1.5 times textSize in pixels; at
     * density 2, 16sp is 32px, giving a 48px icon. The text colour, icon tint and background set
     * here are replaced by the `init` call to setUploadResumeButtonState.
     */
    val uploadResumeButton = material.button.filled {
        textSize = 18f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        isAllCaps = false
        setTextColor(ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ),
            intArrayOf(
                context.color(R.color.wizFrozenGreen),
                context.color(R.color.wizDarkFrozenGreen)
            )
        ))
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
        setPadding(paddingLeft, dip(24), paddingRight, dip(24))
        setPadding(dip(36), paddingTop, dip(36), paddingBottom)
        letterSpacing = 0f
        clipToOutline = false

        textSize = 16f
        setText(R.string.main_job_application_button_upload_resume)
        clipToOutline = true
        setIconResource(R.drawable.upload_file)
        iconTint = textColors
        iconSize = (textSize * 1.5).toInt()
        iconPadding = dip(16)
        setPadding(dip(24), paddingTop, dip(24), paddingBottom)
    }

    val messageTitleView = textView {
        setText(R.string.main_job_application_title_message)
        textSize = 15f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
    }
    lateinit var messageFieldInput: TextInputEditText
    /**
     * Multi-line message box that is at least 10 lines tall and has no line limit. Top-start
     * gravity makes typing begin in the top corner instead of the vertical middle.
     */
    val messageField = material.textInputLayout.outlinedBox {
        if (!isInEditMode) setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        hint = context.getString(R.string.main_job_application_hint_message)
        helperText = " "
        setErrorTextColor(ColorStateList.valueOf(context.color(R.color.wizCoral)))
        val editTextId = generateViewId()
        val editText = context.view(::TextInputEditText, editTextId) {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            textSize = 15f
            if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            setTextColor(context.color(R.color.wizNightBlue))
            minLines = 10
            maxLines = Int.MAX_VALUE
            imeOptions = EditorInfo.IME_ACTION_DONE
            gravity = Gravity.TOP or Gravity.START
        }
        addView(editText, lParams(matchParent, wrapContent))
        messageFieldInput = editText
    }
    // Transparent rounded overlay drawn on top of the message field
    val messageFieldClickOverlay = view(::RippleLinearLayout) {
        // The outline is recomputed from the view's current size with 6dp corners; alpha 0 means
        // the outline casts no shadow.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, dp(6))
                outline.alpha = 0.0f
            }
        }
        orientation = LinearLayout.HORIZONTAL
    }
    /**
     * FrameLayout that stacks the overlay on top of the message field.
     */
    val messageFieldContainer = view(::FrameLayout) {
        // UNSPECIFIED_GRAVITY is FrameLayout's default positioning; width is switched to match
        // parent after construction, so the field spans the full row.
        addView(messageField, lParams(wrapContent, wrapContent) { gravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY; width = matchParent })
        // Added second, so it is drawn above the field and is offered touches inside its bounds
        // before the field. It fills the container except for a 6dp gap at the top.
        addView(messageFieldClickOverlay, lParams(wrapContent, wrapContent) { gravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY; width = matchParent; height = matchParent; topMargin = dip(6) })
    }

    /**
     * Uses the shared filled-button styling with no overrides apart from its label.
     */
    val sendApplicationButton = material.button.filled {
        textSize = 18f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        isAllCaps = false
        setTextColor(ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ),
            intArrayOf(
                context.color(R.color.wizFrozenGreen),
                context.color(R.color.wizDarkFrozenGreen)
            )
        ))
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
        setPadding(paddingLeft, dip(24), paddingRight, dip(24))
        setPadding(dip(36), paddingTop, dip(36), paddingBottom)
        letterSpacing = 0f
        clipToOutline = false
        setText(R.string.main_job_application_button_send)
    }

    /**
     * 15dp in pixels. It is the horizontal inset of the scroll column and the margin of the
     * bookmark, the separators and the company name, and configureSeparators subtracts it.
     */
    val contentPadding = ctx.dip(15)

    /**
     * Vertical column holding everything that scrolls; the order of the addView calls below is the
     * on-screen order from top to bottom.
     */
    val scrollableContent = view(::LinearLayout) {
        orientation = LinearLayout.VERTICAL

        // 80dp top padding starts the column below the logo, the company name and the 70dp fade.
        // The scroll area begins about 10dp below the logo's centre line, 24.5dp above the logo's
        // bottom edge (at 1dp density), and the company name starts 25dp below that edge. The 90dp
        // bottom padding lets the last item scroll up clear of applyButton, which is pinned over
        // the bottom of the scroll area.
        setPadding(paddingLeft, dip(80), paddingRight, paddingBottom)
        setPadding(paddingLeft, paddingTop, paddingRight, dip(90))
        horizontalPadding = contentPadding
        // Animates the children whose visibility setFormIsGone and setJobIsGone change, instead of
        // letting sections jump in and out.
        layoutTransition = LayoutTransition()

        addView(jobTitleView, lParams(wrapContent, wrapContent) {
            topMargin = dip(10)
            gravity = Gravity.CENTER_HORIZONTAL
        })
        addView(detailsView, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(20)
            leftMargin = dip(10)
            rightMargin = dip(10)
        })
        addView(skillsView, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(20)
            leftMargin = dip(10)
            rightMargin = dip(10)
        })
        addView(missionTitleView, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(20)
        })
        addView(missionTextView, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(20)
        })
        addView(profileTitleView, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(20)
        })
        addView(profileTextView, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(20)
        })
        addView(toggleJobButton, lParams(wrapContent, wrapContent) {
            topMargin = dip(20)
            gravity = Gravity.CENTER_HORIZONTAL
        })

        addView(contactTitleView, lParams(wrapContent, wrapContent) {
            topMargin = dip(20)
        })
        addView(emailField, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(15)
        })
        addView(phoneField, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(10)
        })
        addView(resumeTitleView, lParams(wrapContent, wrapContent) {
            topMargin = dip(15)
        })
        addView(uploadResumeButton, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(15)
        })
        addView(messageTitleView, lParams(wrapContent, wrapContent) {
            topMargin = dip(20)
        })
        addView(messageFieldContainer, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(15)
        })
        addView(sendApplicationButton, lParams(wrapContent, wrapContent) {
            width = matchParent
            topMargin = dip(20)
        })
    }

    /**
     * Disabling overscroll removes the edge glow at both ends.
     */
    val scrollableContainer = view(::NestedScrollView) {
        overScrollMode = View.OVER_SCROLL_NEVER
        // Negative elevation keeps the scroll container beneath topFadeView (-1) and beneath every
        // sibling at default or positive elevation, including applyButton.
        elevation = -2f
        addView(scrollableContent, lParams(wrapContent, wrapContent) {
            gravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
            width = matchParent
        })
    }

    /**
     * Always-visible call-to-action at the bottom of the panel. It is laid over the scroll area
     * rather than below it, which is why scrollableContent has 90dp bottom padding.
     */
    val applyButton = material.button.filled {
        textSize = 18f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        isAllCaps = false
        setTextColor(ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ),
            intArrayOf(
                context.color(R.color.wizFrozenGreen),
                context.color(R.color.wizDarkFrozenGreen)
            )
        ))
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
        setPadding(paddingLeft, dip(24), paddingRight, dip(24))
        setPadding(dip(36), paddingTop, dip(36), paddingBottom)
        letterSpacing = 0f
        clipToOutline = false
        setText(R.string.main_job_button_apply)
    }

    /**
     * White panel below the handle, drawn with RoundableBackgroundDrawable and topLeftRadius
     * passed as 0f.
     */
    val content = constraintLayout {
        id = View.NO_ID
        background = RoundableBackgroundDrawable(Color.WHITE, topLeftRadius = 0f)

        // Vertically tied to the parent top and to the top of leftSeparator, so the 24dp icon is
        // centred between the panel's top edge and the separator line, inset contentPadding from
        // the end.
        add(bookmarkIconView, lParams(width = matchConstraints, height = matchConstraints) {
            width = dip(24)
            height = dip(24)

            topToTop = parentId
            // existingOrNewId assigns an id to a view that still has NO_ID the first time it is
            // read. That lets constraints refer to leftSeparator and the logo before or after they
            // are added.
            bottomToTop = leftSeparator.existingOrNewId

            endToEnd = parentId

            marginEnd = contentPadding
        })

        // Horizontally centred, 25dp below the panel top, fixed at companyLogoSize in both
        // dimensions.
        add(companyLogoView, lParams(width = matchConstraints, height = matchConstraints) {
            width = companyLogoSize
            height = companyLogoSize

            topToTop = parentId
            topMargin = dip(25)

            startToStart = parentId
            endToEnd = parentId
        })

        // Top and bottom are both tied to the logo's top and bottom, so the 1dp line sits on the
        // logo's vertical centre. It runs from contentPadding at the start for the width
        // configureSeparators gives it.
        add(leftSeparator, lParams(width = matchConstraints, height = matchConstraints) {
            height = dip(1)

            bottomToBottom = companyLogoView.existingOrNewId
            topToTop = companyLogoView.existingOrNewId

            startToStart = parentId
            marginStart = contentPadding
        })

        // Mirror of leftSeparator, anchored to the end edge with the same inset.
        add(rightSeparator, lParams(width = matchConstraints, height = matchConstraints) {
            height = dip(1)

            bottomToBottom = companyLogoView.existingOrNewId
            topToTop = companyLogoView.existingOrNewId

            endToEnd = parentId
            marginEnd = contentPadding
        })

        // Centred between the parent edges, 25dp below the logo, wrapping its text with
        // contentPadding on both sides.
        add(companyTitle, lParams(width = matchConstraints, height = matchConstraints) {
            width = wrapContent
            height = wrapContent

            topToBottom = companyLogoView.existingOrNewId
            topMargin = dip(25)

            startToStart = parentId
            endToEnd = parentId

            rightMargin = contentPadding
            leftMargin = contentPadding
        })

        // Fills from 10dp below the separator line down to the panel bottom, so its top edge lies
        // inside the lower half of the logo. The logo's elevation keeps it drawn above the
        // scrolled content.
        add(scrollableContainer, lParams(width = matchConstraints, height = matchConstraints) {
            topToBottom = leftSeparator.existingOrNewId
            topMargin = dip(10)

            bottomToBottom = parentId

            startToStart = parentId
            endToEnd = parentId
        })

        // Same top anchor and margin as scrollableContainer, so the gradient starts exactly at the
        // scroll area's top edge.
        add(topFadeView, lParams(width = matchConstraints, height = matchConstraints) {
            height = dip(70)

            topToBottom = leftSeparator.existingOrNewId
            topMargin = dip(10)

            startToStart = parentId
            endToEnd = parentId
        })

        // Width stretches between 15dp side margins; the button sits 10dp above the panel bottom.
        add(applyButton, lParams(width = matchConstraints, height = matchConstraints) {
            height = wrapContent

            bottomToBottom = parentId
            bottomMargin = dip(10)

            startToStart = parentId
            endToEnd = parentId

            rightMargin = dip(15)
            leftMargin = dip(15)
        })
    }

    /**
     * Being focusable in touch mode lets the root itself hold focus instead of one of the edit
     * texts.
     */
    override val root = constraintLayout {
        isFocusableInTouchMode = true

        add(draggableLine, lParams(width = matchConstraints, height = matchConstraints) {
            width = dip(50)
            height = dip(4)

            topToTop = parentId
            topMargin = dip(10)

            startToStart = parentId
            endToEnd = parentId
        })

        // Fills all space from 10dp below the handle to the bottom, at full width.
        add(content, lParams(width = matchConstraints, height = matchConstraints) {
            topToBottom = draggableLine.existingOrNewId
            topMargin = dip(10)

            bottomToBottom = parentId

            startToStart = parentId
            endToEnd = parentId
        })
    }

    /**
     * Runs after every property above is initialised. It sets the defaults: not bookmarked,
     * application form hidden, and the upload button in its non-error colours.
     */
    init {
        setBookmarked(false)
        setFormIsGone(true)
        setUploadResumeButtonState(false)
    }

    /**
     * Sizes both separators so each runs from its contentPadding inset to 18dp short of a
     * horizontally centred item targetWidth wide; both arguments are in pixels. For example, at
     * density 1 with containerWidth 360 and targetWidth 70: (360 - 70) / 2 = 145, minus 15, minus
     * 18, gives 112. The left line then spans 15..127, and the logo starts at 145.
     */
    fun configureSeparators(containerWidth: Int, targetWidth: Int) {
        val separatorPadding = ctx.dip(18)
        // Integer division, so an odd difference loses half a pixel per side.
        val separatorWidth = (containerWidth - targetWidth) / 2 - contentPadding -
                separatorPadding
        // Reassigning layoutParams makes the new width take effect on the next layout pass.
        leftSeparator.layoutParams = (leftSeparator.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = separatorWidth
        }
        rightSeparator.layoutParams = (rightSeparator.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = separatorWidth
        }
    }

    // Normalizes line breaks to <br>, collapses repeated breaks, then strips the markup
    fun fixHtml(html: String): String {
        // Worked example: "a\n\n\nb<br/>" becomes "a<br><br><br>b<br>". Collapsing gives
        // "a<br><br>b<br>", and removing the end gives "a<br><br>b", which is then parsed and
        // returned as plain text. Only one trailing <br> is removed, so "a\n\n" still ends in a
        // break after parsing. Tag matching is case-sensitive, so "<BR>" is not normalised.
        return html
            .replace("\n|\r\n|<br ?/?>".toRegex(), "<br>")
            .replace("(\\s*<br>\\s*){2,}".toRegex(), "<br><br>")
            .replace("<br>$".toRegex(), "")
            .let {
                // FROM_HTML_MODE_COMPACT is only available from API 24 (N); older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(it)
                }
            }
            .toString()
    }

    /**
     * Switches between the filled and outline bookmark icons.
     */
    fun setBookmarked(bookmarked: Boolean) {
        if (bookmarked) {
            bookmarkIconView.setImageResource(R.drawable.job_icon_bookmark_on)
            // The filled icon is tinted sun yellow.
            ImageViewCompat.setImageTintList(bookmarkIconView, ColorStateList.valueOf(ctx.color(R.color.wizSunYellow)))
        } else {
            bookmarkIconView.setImageResource(R.drawable.job_icon_bookmark_off)
            // The outline icon uses the same 10% black (alpha 25) as the separators.
            ImageViewCompat.setImageTintList(bookmarkIconView, ColorStateList.valueOf(
                ColorUtils.setAlphaComponent(Color.BLACK, (255 * 0.10).toInt())
            ))
        }
    }

    /**
     * Shows or hides the nine application-form views together, including toggleJobButton, so
     * hiding the form also hides the job toggle. It does not change jobIsGone or the job sections.
     */
    fun setFormIsGone(isGone: Boolean) {
        toggleJobButton.visibility = if (isGone) View.GONE else View.VISIBLE
        contactTitleView.visibility = if (isGone) View.GONE else View.VISIBLE
        emailField.visibility = if (isGone) View.GONE else View.VISIBLE
        phoneField.visibility = if (isGone) View.GONE else View.VISIBLE
        resumeTitleView.visibility = if (isGone) View.GONE else View.VISIBLE
        uploadResumeButton.visibility = if (isGone) View.GONE else View.VISIBLE
        messageTitleView.visibility = if (isGone) View.GONE else View.VISIBLE
        messageFieldContainer.visibility = if (isGone) View.GONE else View.VISIBLE
        sendApplicationButton.visibility = if (isGone) View.GONE else View.VISIBLE
    }

    /**
     * Shows or hides the six job-description views and restyles toggleJobButton to match. Gone
     * gives the "display offer" label with Parma tints; visible gives the "hide offer" label with
     * Coral tints. The enabled and disabled colours are paired the same way as elsewhere.
     */
    fun setJobIsGone(isGone: Boolean) {
        detailsView.visibility = if (isGone) View.GONE else View.VISIBLE
        skillsView.visibility = if (isGone) View.GONE else View.VISIBLE
        missionTitleView.visibility = if (isGone) View.GONE else View.VISIBLE
        missionTextView.visibility = if (isGone) View.GONE else View.VISIBLE
        profileTitleView.visibility = if (isGone) View.GONE else View.VISIBLE
        profileTextView.visibility = if (isGone) View.GONE else View.VISIBLE
        toggleJobButton.setText(if (isGone) R.string.main_job_button_display_offer else R.string.main_job_button_hide_offer)
        toggleJobButton.backgroundTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ),
            if (isGone) intArrayOf(ctx.color(R.color.wizParma), ctx.color(R.color.wizLightParma))
            else intArrayOf(ctx.color(R.color.wizCoral), ctx.color(R.color.wizLightCoral))
        )
        toggleJobButton.rippleColor = ColorStateList.valueOf(
            if (isGone) ctx.color(R.color.wizLightParma) else ctx.color(R.color.wizLightCoral)
        )
        // Recorded last, after every view has been updated, so readers of jobIsGone see a state
        // the views already reflect.
        jobIsGone = isGone
    }

    /**
     * Applies one colour to the upload button's text, icon and background: Coral when error is
     * true, otherwise Parma. Because a single-colour list is used, the enabled and disabled states
     * look the same.
     */
    fun setUploadResumeButtonState(error: Boolean) {
        val color = if (error) ctx.color(R.color.wizCoral) else ctx.color(R.color.wizParma)
        val colorList = ColorStateList.valueOf(color)
        uploadResumeButton.iconTint = colorList
        uploadResumeButton.setTextColor(colorList)
        // The ripple uses the chosen colour at 15% alpha: 255 * 0.15 = 38.25, truncated to 38.
        val rippleColorList = ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, (255 * 0.15).toInt()))
        // The dashed drawable is the visible content of the new background, and the white drawable
        // serves as the ripple's mask.
        val foreground = ctx.drawable(R.drawable.bg_dashed_button)
        val mask = RoundableBackgroundDrawable(Color.WHITE)
        // Each call builds a new RippleDrawable and replaces the whole background, including the
        // one MaterialButton created from its tint and corner settings.
        uploadResumeButton.background = RippleDrawable(rippleColorList, foreground, mask)
        uploadResumeButton.backgroundTintList = colorList
    }
}
