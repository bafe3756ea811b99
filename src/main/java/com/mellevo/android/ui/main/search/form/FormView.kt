/*
 * Builds the search form screen in code: a logo, a free-text query field, a location field that
 * cannot be typed into, a GPS button with a spinner in the same slot, a scrolling row of checkable
 * chips and a results button. Each child view is created as a property, and the init block then
 * chains them top to bottom in a ConstraintLayout root using their ids. The root can take focus
 * and hides the soft keyboard when it does. Clicking a chip asks the top of the view hierarchy for
 * focus. The views are public properties, so other code can attach their behaviour.
 */
package com.mellevo.android.ui.main.search.form

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import com.google.android.flexbox.FlexWrap
import com.google.android.material.button.MaterialButton
import com.mellevo.android.R
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable
import com.mellevo.android.ui.common.view.ripple.RippleLinearLayout
import com.mellevo.android.ui.common.view.wiz.WizChips
import com.mellevo.android.ui.common.view.wiz.itemDividerWidth
import splitties.dimensions.dip
import splitties.init.appCtx
import splitties.resources.color
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.editText
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.material.MaterialComponentsStyles
import splitties.views.dsl.material.R.attr
import splitties.views.existingOrNewId
import splitties.views.horizontalPadding
import splitties.views.imageResource
import splitties.views.padding
import splitties.views.rightPadding
import splitties.views.textColor
import splitties.views.verticalPadding

/**
 * Property initializers run in declaration order before the init block, so every child view
 * already exists when init adds and constrains it.
 */
class FormView(
    override val ctx: Context
): Ui {
    /**
     * Assigned only in init, after all child views have been built.
     */
    override val root: ConstraintLayout

    /**
     * Only showResultsButton uses this, so it has to be declared above that button to be
     * initialized first.
     */
    val material = MaterialComponentsStyles(ctx)

    val logoImageView = imageView(View.NO_ID) {
        setImageResource(R.drawable.ic_logo_mellevo)
    }

    val queryFieldInput = editText(View.NO_ID) {
        background = null
        // The font is loaded only outside the layout editor preview; the preview keeps the default
        // typeface.
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        textSize = 20f
        textColor = color(R.color.wizNightBlue)
        maxLines = 1
        padding = dip(0)
        // Plain text with the first letter of each sentence capitalised.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        hint = context.resources.getString(R.string.main_search_form_job_title_hint)
        // Input is capped at 511 characters.
        filters = arrayOf(InputFilter.LengthFilter(511))
        imeOptions = EditorInfo.IME_ACTION_DONE
    }
    /**
     * A white card with 20dp padding and a 3dp shadow that holds the input.
     */
    val queryField = frameLayout(View.NO_ID) {
        background = RoundableBackgroundDrawable(Color.WHITE)
        padding = dip(20)
        elevation = dip(3f)

        add(queryFieldInput, lParams {
            width = matchParent
        })
    }

    val locationFieldInput = editText(View.NO_ID) {
        background = null
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        textSize = 20f
        textColor = color(R.color.wizNightBlue)
        maxLines = 1
        padding = dip(0)
        // The 40dp end padding keeps text and hint from running under the GPS button and spinner
        // placed over the end of this field.
        rightPadding = dip(40)
        inputType = InputType.TYPE_CLASS_TEXT
        hint = context.resources.getString(R.string.main_search_form_city_hint)
        filters = arrayOf(InputFilter.LengthFilter(511))
        imeOptions = EditorInfo.IME_ACTION_DONE

        // The field only displays a value. It cannot take focus, is disabled, shows no cursor and
        // has no key listener, so typing does nothing. Taps go to locationFieldClickOverlay
        // instead.
        isFocusable = false
        isEnabled = false
        isCursorVisible = false
        keyListener = null
    }
    val locationField = frameLayout(View.NO_ID) {
        background = RoundableBackgroundDrawable(Color.WHITE)
        padding = dip(20)
        elevation = dip(3f)

        add(locationFieldInput, lParams {
            width = matchParent
        })
    }
    /**
     * A ripple layer with the same bounds as locationField. It has the same 3dp elevation and is
     * added after the field, so it draws on top of the field and receives its taps. The outline is
     * a 10dp rounded rect with alpha 0, so this layer casts no shadow of its own.
     */
    val locationFieldClickOverlay = view({ RippleLinearLayout(it) }, View.NO_ID) {
        elevation = dip(3f)
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, dip(10f))
                outline.alpha = 0f
            }
        }
        orientation = LinearLayout.HORIZONTAL
    }
    /**
     * The spinner uses the same constraints as locationIconButton and starts GONE. At 3dp it sits
     * below the button's 6dp, so the button draws over it while both are visible.
     */
    val locationIconLoader = view(::ProgressBar, View.NO_ID) {
        isIndeterminate = true
        indeterminateDrawable.setTint(color(R.color.wizParma))
        visibility = View.GONE
        elevation = dip(3f)
    }
    val locationIconButton = view({ RippleLinearLayout(it) }, View.NO_ID) {
        add(imageView {
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color(R.color.wizFrozenGreen)))
            ImageViewCompat.setImageTintMode(this, PorterDuff.Mode.SRC_IN)
            imageResource = R.drawable.ic_gps
        }, lParams(wrapContent, wrapContent))
        // The icon is tinted green on a night-blue oval, with 10dp padding setting the circle's
        // margin around the icon.
        background = ShapeDrawable(OvalShape()).apply {
            setTint(color(R.color.wizNightBlue))
        }
        padding = dip(10)
        rippleColor = color(R.color.wizFrozenGreen)
        elevation = dip(6f)
        orientation = LinearLayout.HORIZONTAL
    }

    /**
     * NOWRAP keeps all chips on one line, so a long row scrolls horizontally in
     * contractChipsScrollView instead of wrapping.
     */
    val contractChips = view({ WizChips(it) }, View.NO_ID) {
        flexWrap = FlexWrap.NOWRAP
        itemDividerWidth = dip(6)
        verticalPadding = dip(5)
        horizontalPadding = dip(15)

        // Colours are keyed on state_selected, not on the checked state. A selected chip is night
        // blue with a matching stroke. Otherwise the chip is parma with a light night-blue stroke
        // at alpha (255 * 0.333).toInt() = 84 of 255. clipToPadding is turned off on the WizChips
        // container so chip drawing is not clipped at its padding.
        initChip = {
            isCheckable = true
            isCheckedIconVisible = false
            textColor = Color.WHITE
            this@view.clipToPadding = false
            chipBackgroundColor = ColorStateList(arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
            ), intArrayOf(
                    color(R.color.wizNightBlue),
                    color(R.color.wizParma)
            ))
            chipStrokeColor = ColorStateList(arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
            ), intArrayOf(
                    color(R.color.wizNightBlue),
                    ColorUtils.setAlphaComponent(color(R.color.wizLightNightBlue), (255 * 0.333).toInt())
            ))
            rippleColor = ColorStateList(arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
            ), intArrayOf(
                    color(R.color.wizLightParma),
                    color(R.color.wizLightNightBlue)
            ))
            setOnClickListener {
                // rootView is the top of the hierarchy the chip is attached to, which need not be
                // this form's root.
                rootView.requestFocus()
            }
        }
    }
    /**
     * Overscroll effects and the scrollbar are both off, so the chip row scrolls with no visual
     * chrome.
     */
    val contractChipsScrollView = view(::HorizontalScrollView, View.NO_ID) {
        add(contractChips, lParams {
            width = matchParent
        })
        overScrollMode = View.OVER_SCROLL_NEVER
        isHorizontalScrollBarEnabled = false
    }

    /**
     * The button is built on the context from MaterialComponentsStyles with the Material button
     * style attribute, then restyled below.
     */
    val showResultsButton = material.ctx.view({ MaterialButton(it, null, attr.Widget_MaterialComponents_Button) }, View.NO_ID) {
        textSize = 18f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        setAllCaps(false)
        // The text colour follows the enabled state, and -state_enabled matches the disabled case.
        // A ColorStateList uses the first matching entry.
        setTextColor(ColorStateList(arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
        ), intArrayOf(
                context.color(R.color.wizFrozenGreen),
                context.color(R.color.wizDarkFrozenGreen)
        )))
        // The background tint follows the same enabled and disabled split as the text: night blue
        // when enabled, light night blue when disabled.
        backgroundTintList = ColorStateList(arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
        ), intArrayOf(
                context.color(R.color.wizNightBlue),
                context.color(R.color.wizLightNightBlue)
        ))
        cornerRadius = context.dip(10)
        rippleColor = ColorStateList.valueOf(context.color(R.color.wizFrozenGreen))
        verticalPadding = context.dip(24)
        horizontalPadding = context.dip(36)
        letterSpacing = 0f
        clipToOutline = false
        setText(R.string.main_search_form_display_all_offers)
    }

    init {
        root = constraintLayout(View.NO_ID) {
            // The root can take focus in touch mode so focus can move off the text fields onto it.
            isFocusable = true
            isFocusableInTouchMode = true

            // Whenever the root gains focus, the soft keyboard for this window is hidden.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) (appCtx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(windowToken, 0)
            }

            // The logo is 120dp wide, centred horizontally and 40dp below the top.
            addView(logoImageView, lParams {
                width = dip(120)
                height = wrapContent
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                topToTop = PARENT_ID
                topMargin = dip(40)
            })
            // With no width given, the ConstraintLayout lParams default applies. The card
            // stretches between the parent edges, 15dp in on each side.
            addView(queryField, lParams {
                height = wrapContent
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                topToBottom = logoImageView.existingOrNewId
                leftMargin = dip(15)
                // This reads the left margin set on the line above, so both sides are 15dp.
                rightMargin = leftMargin
                topMargin = dip(40)
            })
            addView(locationField, lParams {
                height = wrapContent
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                topToBottom = queryField.existingOrNewId
                leftMargin = dip(15)
                rightMargin = leftMargin
                topMargin = dip(20)
            })
            // With no size or margins, the overlay fills locationField's bounds exactly, padding
            // included.
            addView(locationFieldClickOverlay, lParams {
                topToTop = locationField.existingOrNewId
                leftToLeft = locationField.existingOrNewId
                bottomToBottom = locationField.existingOrNewId
                rightToRight = locationField.existingOrNewId
            })
            // "W,1:1" makes the width equal to the height. The height spans the field minus 12dp
            // top and bottom, so a 70dp-tall field gives a 46 x 46dp slot at its end.
            addView(locationIconLoader, lParams {
                dimensionRatio = "W,1:1"
                endToEnd = locationField.existingOrNewId
                marginEnd = dip(12)
                topToTop = locationField.existingOrNewId
                topMargin = dip(12)
                bottomToBottom = locationField.existingOrNewId
                bottomMargin = dip(12)
            })
            // Same constraints as the spinner, added after it, so both occupy the same square.
            addView(locationIconButton, lParams {
                dimensionRatio = "W,1:1"
                endToEnd = locationField.existingOrNewId
                marginEnd = dip(12)
                topToTop = locationField.existingOrNewId
                topMargin = dip(12)
                bottomToBottom = locationField.existingOrNewId
                bottomMargin = dip(12)
            })
            // The wrap-content width centres the chip row when it is narrower than the parent.
            addView(contractChipsScrollView, lParams {
                width = wrapContent
                height = wrapContent
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                topToBottom = locationField.existingOrNewId
                topMargin = dip(5)
            })
            // Centred horizontally, directly below the chip row with no top margin.
            addView(showResultsButton, lParams {
                width = wrapContent
                height = wrapContent
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                topToBottom = contractChipsScrollView.existingOrNewId
            })
        }
    }
}
