/*
 * Builds the search-results filters panel in code with the Splitties view DSL: a title, a
 * job-title field, a read-only location field under a clickable ripple overlay, a radius label and
 * seek bar, a horizontally scrolling row of contract chips and a results button, stacked in a
 * white vertical layout inside a focusable root frame. The radius bar's tick positions and radius
 * values convert through two inverse maps. setDisplayedRadius pushes a radius into the bar and
 * label, and dragging the bar turns the tick back into a radius that is reported through
 * onRadiusChanged. Tapping empty space clears focus from the fields, and the root hides the
 * keyboard whenever it gains focus.
 */
package com.mellevo.android.ui.main.search.result.filters

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils

import com.google.android.flexbox.FlexWrap
import com.google.android.material.textfield.TextInputEditText
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.IndicatorType
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import com.mellevo.android.R
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable
import com.mellevo.android.ui.common.view.ripple.RippleLinearLayout
import com.mellevo.android.ui.common.view.wiz.WizChips
import com.mellevo.android.ui.common.view.wiz.itemDividerWidth

import kotlin.math.roundToInt

import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.resources.color
import splitties.resources.str
import splitties.systemservices.inputMethodManager
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.horizontalScrollView
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.verticalLayout
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.material.MaterialComponentsStyles
import splitties.views.existingOrNewId
import splitties.views.generateViewId
import splitties.views.horizontalPadding
import splitties.views.textResource
import splitties.views.verticalPadding

class FiltersView(override val ctx: Context) : Ui {

    val material = MaterialComponentsStyles(ctx)

    val titleView = textView {
        textResource = R.string.main_search_result_filters_title
        textSize = 22f
        setTextColor(context.color(R.color.wizNightBlue))
        gravity = Gravity.CENTER_HORIZONTAL
        setFontFamily(R.font.montserrat_bold)
    }

    /**
     * Assigned inside the queryField builder below, so it is set as soon as construction finishes
     * and can be read from then on.
     */
    lateinit var queryFieldInput: TextInputEditText
    val queryField = material.textInputLayout.outlinedBox {
        if (!isInEditMode) setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        hint = str(R.string.main_search_result_filters_job_title_hint)
        queryFieldInput = TextInputEditText(context).apply {
            id = generateViewId()
            inputType = InputType.TYPE_CLASS_TEXT
            textSize = 15f
            setFontFamily(R.font.montserrat_regular)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        addView(queryFieldInput, LinearLayout.LayoutParams(matchParent, wrapContent))
    }

    val locationField = material.textInputLayout.outlinedBox {
        if (!isInEditMode) setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        hint = str(R.string.main_search_result_filters_city_hint)
        val input = TextInputEditText(context).apply {
            id = generateViewId()
            inputType = InputType.TYPE_CLASS_TEXT
            textSize = 15f
            setFontFamily(R.font.montserrat_regular)
            setTextColor(context.color(R.color.wizNightBlue))
            maxLines = 1
            // Read-only: clicks are caught by locationFieldClickOverlay
            isFocusable = false
            // Disabling the input and removing its key listener mean it cannot be edited even if
            // it somehow gained focus.
            isEnabled = false
            isCursorVisible = false
            keyListener = null
        }
        addView(input, LinearLayout.LayoutParams(matchParent, wrapContent))
    }

    /**
     * Gets no click listener here and only supplies the ripple. Its 5dp rounded transparent
     * background matches the outlined box it covers.
     */
    val locationFieldClickOverlay = RippleLinearLayout(ctx).apply {
        background = RoundableBackgroundDrawable(Color.TRANSPARENT, dp(5))
        rippleColorRes = R.color.wizLightParma
        isHapticFeedbackEnabled = true
        orientation = LinearLayout.HORIZONTAL
    }

    val locationFieldContainer = constraintLayout {
        addView(locationField, lParams {
            height = wrapContent
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
        })
        addView(locationFieldClickOverlay, lParams {
            topMargin = dip(6)
            // existingOrNewId gives locationField an id if it has none, because the constraint
            // parameters below refer to it by id.
            val fieldId = locationField.existingOrNewId
            topToTop = fieldId
            leftToLeft = fieldId
            bottomToBottom = fieldId
            rightToRight = fieldId
        })
    }

    /**
     * Keys are radius values as radiusToString reads them: they are divided by 1000 for display,
     * and -1 stands for the automatic radius, which is null elsewhere. Values are seek-bar
     * progress positions, evenly spaced by 4 from 0 to 100 across 26 entries. The radius step is
     * 5,000 up to 50,000 and 10,000 after that.
     */
    val distanceToTick = mapOf(
            -1 to 0,
            5_000 to 4,
            10_000 to 8,
            15_000 to 12,
            20_000 to 16,
            25_000 to 20,
            30_000 to 24,
            35_000 to 28,
            40_000 to 32,
            45_000 to 36,
            50_000 to 40,
            60_000 to 44,
            70_000 to 48,
            80_000 to 52,
            90_000 to 56,
            100_000 to 60,
            110_000 to 64,
            120_000 to 68,
            130_000 to 72,
            140_000 to 76,
            150_000 to 80,
            160_000 to 84,
            170_000 to 88,
            180_000 to 92,
            190_000 to 96,
            200_000 to 100
    )
    /**
     * The inverse lookup, progress to radius, is lossless because every tick value in
     * distanceToTick is distinct.
     */
    val tickToDistance = distanceToTick.entries.map { (k, v) -> v to k }.toMap()

    val radiusSeekBarLabel = textView {
        textSize = 14f
        setFontFamily(R.font.montserrat_semi_bold)
        setTextColor(context.color(R.color.wizNightBlue))
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    val radiusSeekBar: IndicatorSeekBar = IndicatorSeekBar.with(ctx).run {
        seekSmoothly(true)
        showIndicatorType(IndicatorType.NONE)
        showTickTexts(true)
        thumbColor(ctx.color(R.color.wizParma))
        // The tick count comes from the length of the tick label array. The spacing of 4 in
        // distanceToTick only lines up if that array has 26 labels on a 0..100 range.
        tickCount(ctx.resources.getStringArray(R.array.main_search_result_filters_radius_ticks).size)
        tickTextsArray(R.array.main_search_result_filters_radius_ticks)
        val states = arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_hovered),
                intArrayOf()
        )
        // Matched in order with states: selected and default labels are drawn at alpha 127 (255 *
        // 0.5 truncated), and hovered labels at full opacity.
        val colors = intArrayOf(
                ColorUtils.setAlphaComponent(ctx.color(R.color.wizNightBlue), (255 * 0.5).toInt()),
                ctx.color(R.color.wizNightBlue),
                ColorUtils.setAlphaComponent(ctx.color(R.color.wizNightBlue), (255 * 0.5).toInt())
        )
        tickTextsColorStateList(ColorStateList(states, colors))
        // Longest screen side in pixels divided by densityDpi, both integers, gives whole inches,
        // e.g. 1920 / 480 = 4, which selects size 11. Anything 6 inches or more gets 13.
        tickTextsSize(when (ctx.resources.displayMetrics.run { maxOf(widthPixels, heightPixels) / densityDpi }) {
            in 0..3 -> 9
            in 4..5 -> 11
            else -> 13
        })
        tickTextsTypeFace(ResourcesCompat.getFont(ctx, R.font.montserrat_regular))
        trackBackgroundSize(2)
        trackProgressColor(ctx.color(R.color.wizParma))
        trackProgressSize(4)
        trackRoundedCorners(true)
        build()
    }

    val contractLabel = textView {
        textResource = R.string.main_search_result_filters_contracts_title
        textSize = 14f
        setFontFamily(R.font.montserrat_semi_bold)
        setTextColor(context.color(R.color.wizNightBlue))
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    val contractChips = WizChips(ctx).apply {
        flexWrap = FlexWrap.NOWRAP
        itemDividerWidth = dip(6)
        verticalPadding = dip(5)
        horizontalPadding = dip(15)
        // Applied to each chip the WizChips builds. A selected chip shows white text on night
        // blue, and an unselected chip shows night blue text on white.
        initChip = {
            isCheckable = true
            isCheckedIconVisible = false
            clipToPadding = false
            setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(Color.WHITE, ctx.color(R.color.wizNightBlue))))
            chipBackgroundColor = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(ctx.color(R.color.wizNightBlue), Color.WHITE))
            chipStrokeColor = ColorStateList.valueOf(ctx.color(R.color.wizNightBlue))
            rippleColor = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(Color.WHITE, ctx.color(R.color.wizLightNightBlue)))
            setOnClickListener {
                rootView.requestFocus() // remove focus from the chip
            }
        }
    }
    val contractChipsScrollView = horizontalScrollView {
        addView(contractChips, lParams(matchParent, wrapContent))
        overScrollMode = View.OVER_SCROLL_NEVER
        isHorizontalScrollBarEnabled = false
    }

    val showResultsButton = material.button.filled {
        textSize = 18f
        setFontFamily(R.font.montserrat_semi_bold)
        isAllCaps = false
        // Index 0 matches enabled and index 1 matches disabled, so a disabled button switches to
        // the darker text and lighter tint pairs.
        setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)), intArrayOf(color(R.color.wizFrozenGreen), color(R.color.wizDarkFrozenGreen))))
        setBackgroundTintList(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)), intArrayOf(color(R.color.wizNightBlue), color(R.color.wizLightNightBlue))))
        cornerRadius = dip(10)
        rippleColor = ColorStateList.valueOf(ctx.color(R.color.wizFrozenGreen))
        verticalPadding = dip(24)
        horizontalPadding = dip(36)
        letterSpacing = 0f
        clipToOutline = false
    }

    /**
     * Children are stacked in addView order. The LayoutTransition animates the layout when the
     * radius label and bar change visibility.
     */
    val content = verticalLayout {
        background = RoundableBackgroundDrawable(Color.WHITE)
        gravity = Gravity.CENTER_HORIZONTAL
        verticalPadding = dip(20)
        layoutTransition = LayoutTransition()
        addView(titleView, lParams())
        addView(queryField, lParams(matchParent) {
            topMargin = dip(15)
            horizontalMargin = dip(15)
        })
        addView(locationFieldContainer, lParams(matchParent) {
            topMargin = dip(15)
            horizontalMargin = dip(15)
        })
        addView(radiusSeekBarLabel, lParams(matchParent) {
            topMargin = dip(15)
            horizontalMargin = dip(15)
        })
        addView(radiusSeekBar, lParams(matchParent) {
            topMargin = dip(5)
        })
        addView(contractLabel, lParams(matchParent) {
            topMargin = dip(15)
            horizontalMargin = dip(15)
        })
        addView(contractChipsScrollView, lParams(matchParent) {
            // The negative margin pulls the chip row up under contractLabel, offsetting the chips'
            // own vertical padding.
            topMargin = dip(-5)
        })
        addView(showResultsButton, lParams(matchParent) {
            horizontalMargin = dip(15)
        })
    }

    /**
     * The root must be focusable in touch mode so it can take focus away from the text fields.
     */
    override val root = frameLayout {
        isFocusable = true
        isFocusableInTouchMode = true
        setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Hides the keyboard whenever focus lands on the root, e.g. after a chip click or
                // a tap on empty space moves focus here.
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            }
        }
        horizontalPadding = dip(10)
        addView(content, lParams(matchParent, matchParent))
        setOnClickListener {
            // Clears whichever descendant holds focus, such as the job-title input, when the user
            // taps outside the controls.
            findFocus()?.clearFocus()
        }
    }

    init {
        // The radius controls start hidden, and nothing in this class makes them visible again.
        radiusSeekBarLabel.visibility = View.GONE
        radiusSeekBar.visibility = View.GONE
        radiusSeekBar.setThumbAdjustAuto(true)
        radiusSeekBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                // Snaps the raw progress to the nearest multiple of 4, e.g. 9.7 / 4 = 2.425, which
                // rounds to 2, giving progress 8 and radius 10,000.
                val tick = (seekParams.progressFloat / 4.0).roundToInt() * 4
                // Only multiples of 4 from 0 to 100 are keys, so progress rounding to anything
                // else throws.
                val distance = tickToDistance[tick] ?: error("Invalid progress $tick")
                // Progress 0 maps to -1, which is reported as null, the automatic radius.
                val radius = if (distance == -1) null else distance
                radiusSeekBarLabel.text = ctx.getString(R.string.main_search_result_filters_radius_title, radiusToString(radius))
                onRadiusChanged?.invoke(radius)
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) = Unit
        })
    }

    /**
     * Null gives the "auto" string. Otherwise the radius is divided by 1000 using integer
     * division, e.g. 15,000 shows 15 and 5,500 would show 5.
     */
    fun radiusToString(radius: Int?): String = radius?.let { ctx.getString(R.string.main_search_result_filters_radius_x, (it / 1000)) }
            ?: ctx.getString(R.string.main_search_result_filters_radius_auto)

    /**
     * Updates the label directly and moves the bar to the matching progress. Null is looked up as
     * -1, giving progress 0.
     */
    fun setDisplayedRadius(radius: Int?) {
        radiusSeekBarLabel.text = ctx.getString(R.string.main_search_result_filters_radius_title, radiusToString(radius))
        // Only radii that are keys of distanceToTick are accepted. Something like 55,000 throws
        // instead of snapping to a neighbour.
        radiusSeekBar.setProgress((distanceToTick[radius ?: -1] ?: error("Unsupported radius: $radius")).toFloat())
    }

    /**
     * Called from onSeeking with the snapped radius, or null for the automatic setting. It is not
     * called by setDisplayedRadius itself.
     */
    var onRadiusChanged: ((Int?) -> Unit)? = null

}

// Applies a font resource, skipped in the layout editor
private fun TextView.setFontFamily(fontRes: Int) {
    if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, fontRes), Typeface.NORMAL)
}
