/*
 * Builds the events screen in code: a sky-blue header with a title and a read-only location card,
 * over a vertical event list that fills the whole screen. The location card is covered by a click
 * overlay, and three controls share one square slot at the card's end: a clear icon, a spinner and
 * a GPS button. The list is added to the root first, so the header draws over it. After the first
 * layout, the root paints a curved sky-blue background and pads the list's top by the header's
 * height, so items start below the header but can scroll under it.
 */
package com.mellevo.android.ui.main.events

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.PathShape
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.updatePadding
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.mellevo.android.R
import com.mellevo.android.extension.font
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable
import com.mellevo.android.ui.common.view.ripple.RippleLinearLayout
import com.mellevo.android.ui.common.view.wiz.setWizEmphasizedTextResource
import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.resources.color
import splitties.resources.str
import splitties.views.backgroundColor
import splitties.views.bottomPadding
import splitties.views.centerText
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.editText
import splitties.views.dsl.core.endMargin
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.recyclerview.recyclerView
import splitties.views.existingOrNewId
import splitties.views.horizontalPadding
import splitties.views.padding
import splitties.views.rightPadding
import splitties.views.textColor
import splitties.views.verticalPadding

/**
 * Views are built in property initialisers in declaration order, and later properties (topView,
 * root) use earlier ones, so moving a property above one it uses would hand a null view to
 * addView.
 */
class EventsView(override val ctx: Context) : Ui {

    val title = textView {
        setWizEmphasizedTextResource(
            R.string.main_events_title,
            color(R.color.wizSunYellow)
        )
        textSize = 26f
        textColor = color(R.color.wizNightBlue)
        // The isInEditMode guard skips loading the custom font in layout preview tools; the
        // default typeface is kept there.
        if (!isInEditMode) setTypeface(context.font(R.font.montserrat_bold), Typeface.NORMAL)
        centerText()
    }

    /**
     * Display-only text field: disabled, not focusable, no cursor and no key listener, so typing
     * is impossible and taps fall through to the click overlay. The 40dp right padding keeps text
     * clear of the icon slot at the card's end, and the length filter caps the text at 511
     * characters.
     */
    val locationFieldInput = editText {

        // Removing the default EditText background also drops its underline and built-in insets;
        // the surrounding card supplies the spacing instead.
        background = null

        if (!isInEditMode) setTypeface(context.font(R.font.montserrat_medium), Typeface.NORMAL)
        textSize = 15f
        textColor = color(R.color.wizNightBlue)
        maxLines = 1
        padding = dip(0)
        rightPadding = dip(40)

        inputType = InputType.TYPE_CLASS_TEXT
        hint = str(R.string.main_search_form_city_hint)
        filters = arrayOf(InputFilter.LengthFilter(511))

        imeOptions = EditorInfo.IME_ACTION_DONE

        isFocusable = false
        isEnabled = false
        isCursorVisible = false
        keyListener = null
    }

    /**
     * White rounded card whose 20dp horizontal and 15dp vertical padding, plus the text line, set
     * its height; every icon in the end slot takes its size from this height.
     */
    val locationField = frameLayout {
        background = RoundableBackgroundDrawable(Color.WHITE)
        horizontalPadding = dip(20)
        verticalPadding = dip(15)
        elevation = dp(3)

        addView(
            locationFieldInput,
            lParams {
                width = matchParent
            }
        )
    }

    /**
     * Stretched over the card by constraints and added after it at the same 3dp elevation, so it
     * draws on top and receives the card's taps. The outline gives the ripple the same 10dp
     * rounded corners, and alpha 0 stops it from casting a second shadow over the card's own
     * shadow.
     */
    val locationFieldClickOverlay = view(::RippleLinearLayout) {
        elevation = dp(3)
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, dp(10))
                outline.alpha = 0f
            }
        }
        orientation = LinearLayout.HORIZONTAL
    }

    /**
     * Several properties are set twice, and only the last assignment of each stays in effect:
     * night-blue icon tint, transparent oval background, 20% sky-blue ripple and 8dp padding.
     */
    val locationClearIcon = view(::RippleLinearLayout) {
        addView(
            imageView {
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color(R.color.wizFrozenGreen)))
                ImageViewCompat.setImageTintMode(this, PorterDuff.Mode.SRC_IN)
                setImageResource(R.drawable.ic_round_cancel_24)
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color(R.color.wizNightBlue)))
            },
            lParams(width = wrapContent, height = wrapContent)
        )

        background = ShapeDrawable(OvalShape()).apply {
            setTint(color(R.color.wizNightBlue))
        }
        padding = dip(10)

        rippleColor = color(R.color.wizFrozenGreen)
        background = ShapeDrawable(OvalShape()).apply {
            setTint(Color.TRANSPARENT)
        }
        // 255 × 0.2 = 51.0, truncated to an alpha of 51.
        rippleColor = ColorUtils.setAlphaComponent(color(R.color.wizSkyBlue), (255 * 0.2).toInt())
        padding = dip(8)
        elevation = dp(3)
        orientation = LinearLayout.HORIZONTAL
    }

    /**
     * Spinner that shares the end slot; its indeterminate drawable is tinted sky blue.
     */
    val locationIconLoader = view(::ProgressBar) {
        isIndeterminate = true
        indeterminateDrawable.setTint(color(R.color.wizSkyBlue))
        elevation = dp(3)
    }

    /**
     * The last assignments win here too: sun-yellow icon, night-blue oval, sun-yellow ripple, 8dp
     * padding. Its 6dp elevation is above the 3dp of the other two views in the slot, so where
     * they overlap this button draws on top.
     */
    val locationIconButton = view(::RippleLinearLayout) {
        addView(
            imageView {
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color(R.color.wizFrozenGreen)))
                ImageViewCompat.setImageTintMode(this, PorterDuff.Mode.SRC_IN)
                setImageResource(R.drawable.ic_round_gps_fixed_24)
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color(R.color.wizSunYellow)))
            },
            lParams(width = wrapContent, height = wrapContent)
        )

        background = ShapeDrawable(OvalShape()).apply {
            setTint(color(R.color.wizNightBlue))
        }
        padding = dip(10)

        rippleColor = color(R.color.wizFrozenGreen)
        rippleColor = color(R.color.wizSunYellow)
        padding = dip(8)
        elevation = dp(6)
        orientation = LinearLayout.HORIZONTAL
    }

    /**
     * The header's height wraps its content: 20dp, the title, 20dp, the card, then 10dp. The root
     * later reads this height to pad the list.
     */
    val topView = constraintLayout {
        backgroundColor = color(R.color.wizSkyBlue)

        val locationFieldMarginSide = dip(15)
        val locationFieldMarginTop = dip(20)
        val locationFieldMarginBottom = dip(10)
        val locationClearIconMarginEnd = dip(8)
        val locationIconButtonMarginEnd = dip(8)

        addView(
            title,
            lParams(width = matchConstraints, height = wrapContent) {
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                horizontalMargin = dip(10)
                topToTop = PARENT_ID
                topMargin = locationFieldMarginTop
            }
        )

        addView(
            locationField,
            lParams(width = matchConstraints, height = wrapContent) {
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                horizontalMargin = locationFieldMarginSide
                // Chaining the card's top to the title, and its bottom to the parent, lets the
                // wrap-content header grow with both.
                topToBottom = title.existingOrNewId
                topMargin = locationFieldMarginTop
                bottomToBottom = PARENT_ID
                bottomMargin = locationFieldMarginBottom
            }
        )

        addView(
            locationFieldClickOverlay,
            lParams(width = matchConstraints, height = matchConstraints) {
                topToTop = locationField.existingOrNewId
                // Left and right edges are used here instead of start and end; this gives the same
                // bounds only while the card is constrained symmetrically.
                leftToLeft = locationField.existingOrNewId
                bottomToBottom = locationField.existingOrNewId
                rightToRight = locationField.existingOrNewId
            }
        )

        // A width of 0 with "W,1:1" makes the width equal the height, and the height is the card's
        // height minus 8dp above and below. For example, a 56dp card gives a 40dp square placed
        // 8dp inside its end.
        addView(
            locationClearIcon,
            lParams(width = 0, height = matchConstraints) {
                dimensionRatio = "W,1:1"
                endToEnd = locationField.existingOrNewId
                endMargin = locationClearIconMarginEnd
                topToTop = locationField.existingOrNewId
                topMargin = locationClearIconMarginEnd
                bottomToBottom = locationField.existingOrNewId
                bottomMargin = locationClearIconMarginEnd
            }
        )

        // Same constraints as the clear icon, so the spinner occupies exactly the same square.
        addView(
            locationIconLoader,
            lParams(width = 0, height = matchConstraints) {
                dimensionRatio = "W,1:1"
                endToEnd = locationField.existingOrNewId
                endMargin = locationClearIconMarginEnd
                topToTop = locationField.existingOrNewId
                topMargin = locationClearIconMarginEnd
                bottomToBottom = locationField.existingOrNewId
                bottomMargin = locationClearIconMarginEnd
            }
        )


        addView(
            locationIconButton,
            lParams(width = 0, height = matchConstraints) {
                dimensionRatio = "W,1:1"
                endToEnd = locationField.existingOrNewId
                // Uses its own margin value, currently equal to the clear icon's 8dp; if the two
                // differ, the button and the other icons stop lining up.
                endMargin = locationIconButtonMarginEnd
                topToTop = locationField.existingOrNewId
                topMargin = locationIconButtonMarginEnd
                bottomToBottom = locationField.existingOrNewId
                bottomMargin = locationIconButtonMarginEnd
            }
        )
    }

    /**
     * Created here and exposed so callers can feed it data; the list below uses it as its adapter.
     */
    val recyclerViewAdapter = EventAdapter()

    val recyclerView = recyclerView {
        val recyclerViewLayoutManager =
            object : LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false) {
                // Item views that arrive without layout params get these defaults, so they stretch
                // to the list's width instead of wrapping their content.
                override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                    return super.generateDefaultLayoutParams().apply {
                        width = matchParent
                    }
                }
            }
        layoutManager = recyclerViewLayoutManager
        adapter = recyclerViewAdapter

        horizontalPadding = dip(15)
        bottomPadding = dip(5)
        // With clipping off, items are drawn inside the top padding (set after the first layout)
        // and beneath the header, and item shadows are not cut at the list's edges.
        clipToPadding = false
        clipChildren = false

        scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // supportsChangeAnimations = false rebinds changed items in place with no cross-fade. The
        // cast requires the current animator to be a SimpleItemAnimator; any other animator would
        // throw.
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    /**
     * Adding the list before the header puts the header above it in drawing order, while the list
     * still fills the full screen.
     */
    override val root = constraintLayout {
        addView(
            recyclerView,
            lParams {
                width = matchParent
                height = matchParent
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
            }
        )

        addView(
            topView,
            lParams {
                width = matchParent
                height = wrapContent
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                topToTop = PARENT_ID
            }
        )

        // Removed on its first call, so the background and padding are computed once, from the
        // first measured size, and later size changes do not update them.
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Runs once: the background depends on the first measured size
                view.removeOnLayoutChangeListener(this)

                val width = this@constraintLayout.measuredWidth.toFloat()
                val height = this@constraintLayout.measuredHeight.toFloat()
                val color = color(R.color.wizSkyBlue)

                // Large circle centred above the view, leaving a curved band at the top
                val path = Path()
                // The circle is centred at (width/2, −0.64·height) with a radius equal to the
                // height, so its lowest point is at 0.36·height. For a 1000px-tall root, the
                // centre is at y = −640 and the arc bottoms out at y = 360, leaving a sky-blue
                // band that curves down behind the header.
                path.addCircle(width / 2, -height * 0.64f, height, Path.Direction.CW)
                // The path's standard size equals the view's size, so the shape is drawn at a
                // scale of 1 and the circle lands at the computed coordinates.
                val circleDrawable = ShapeDrawable(PathShape(path, width, height)).apply {
                    intrinsicWidth = width.toInt()
                    intrinsicHeight = height.toInt()
                    // An SRC_IN filter recolours every painted pixel sky blue, whatever the
                    // paint's own colour is.
                    setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
                    )
                }

                // White fills the rest of the screen beneath the circle; the circle's colour
                // matches the header, so the header appears to continue into the curve.
                this@constraintLayout.background = LayerDrawable(
                    arrayOf(
                        ColorDrawable(Color.WHITE),
                        circleDrawable
                    )
                )

                // The top padding is the header's measured height plus 8dp. For example, a 180px
                // header at density 2 gives 196px, so the first item sits just below the header
                // and can still scroll under it.
                recyclerView.updatePadding(
                    top = topView.measuredHeight + dip(8)
                )
            }
        })
    }
}
