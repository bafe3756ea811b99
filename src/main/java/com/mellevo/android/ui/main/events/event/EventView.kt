/*
 * Builds an event detail screen in code with the Splitties view DSL and exposes its views as
 * properties for a caller to fill with data. Property initializers run top to bottom, so each
 * container can only add views declared above it, and the init block assigns root last. The view
 * tree runs root FrameLayout → rootContent (top image, gradient, scroller) → content (date tile
 * over card) → card (texts, chips, buttons, jobs, steps). The register and action buttons are
 * added directly to root, so they stay fixed while the scroller moves beneath them.
 */
package com.mellevo.android.ui.main.events.event

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.JustifyContent
import com.mellevo.android.R
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable
import com.mellevo.android.ui.common.view.ripple.RippleLinearLayout
import com.mellevo.android.ui.common.view.wiz.WizChips
import com.mellevo.android.ui.common.view.wiz.itemDividerWidth
import com.mellevo.android.ui.common.view.wiz.lineDividerHeight

import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.backgroundColor
import splitties.views.centerText
import splitties.views.existingOrNewId
import splitties.views.textColor
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.verticalLayout
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.dsl.material.MaterialComponentsStyles
import splitties.views.dsl.recyclerview.wrapInRecyclerView

class EventView(override val ctx: Context) : Ui {

	/**
	 * Converts 190 dp to pixels by density, e.g. 380 px at density 2.0; it sets the card's top
	 * offset inside content, and the date tile is placed 60 dp above that.
	 */
	val maxTopMarginPx = (190 * ctx.resources.displayMetrics.density).toInt()

	val material = MaterialComponentsStyles(ctx)

	/**
	 * Has no initializer; it is assigned only in the init block, which runs after every property
	 * declared above it.
	 */
	override val root: FrameLayout
	val topImage = imageView {
		scaleType = ImageView.ScaleType.CENTER_CROP
		setBackgroundColor(context.color(R.color.wizSkyBlue))
	}

	/**
	 * Sits in the same ConstraintLayout as scroller, and its maximum elevation makes it draw over
	 * its siblings there. The view is therefore a faint dark band at 20% alpha across the top 50
	 * dp.
	 */
	val topGradient = view(::View) {
		background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(context.color(R.color.wizNightBlue), Color.TRANSPARENT))
		alpha = 0.2f
		elevation = Float.MAX_VALUE
	}

	val actionButton = view(::RippleLinearLayout) {
		addView(imageView {
			ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(context.color(R.color.wizFrozenGreen)))
			ImageViewCompat.setImageTintMode(this, PorterDuff.Mode.SRC_IN)
			setImageResource(R.drawable.ic_more_vert)
			ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(context.color(R.color.wizSkyBlue)))
		}, lParams(wrapContent, wrapContent))

		background = ShapeDrawable(OvalShape()).apply { setTint(context.color(R.color.wizNightBlue)) }
		// 10 dp in pixels on every side, e.g. 20 px at density 2.0, sets the circle's size around
		// the icon.
		val paddingPx = (10 * context.resources.displayMetrics.density).toInt()
		setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
		rippleColor = context.color(R.color.wizFrozenGreen)
		background = ShapeDrawable(OvalShape()).apply { setTint(Color.WHITE) }
		rippleColorRes = R.color.wizSkyBlue
		elevation = 12f * context.resources.displayMetrics.density
		orientation = LinearLayout.HORIZONTAL
	}

	val month = textView {
		backgroundColor = context.color(R.color.wizSunYellow)
		textColor = context.color(R.color.wizNightBlue)
		textSize = 18f
		// Fonts are loaded only outside edit mode, so the layout preview falls back to the default
		// typeface; the same guard repeats for every text view here.
		if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
		centerText()
	}

	val day = textView {
		textColor = context.color(R.color.wizNightBlue)
		textSize = 45f
		if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
		centerText()
	}


	/**
	 * A square tile with month stacked above day; clipToOutline clips the children to whatever
	 * outline the rounded background provides.
	 */
	val date = constraintLayout {
		background = RoundableBackgroundDrawable(Color.WHITE, radius = 10f * resources.displayMetrics.density)
		elevation = 8 * resources.displayMetrics.density
		clipToOutline = true
		// Month is pinned to the top edge and both sides and spans the full width, so its
		// background fills the tile's top strip.
		add(month, lParams {
			width = matchParent
			height = wrapContent
			topToTop = PARENT_ID
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})
		// Day hangs from month's bottom and also binds to the parent's bottom, so the tile's
		// height is month plus day.
		add(day, lParams {
			width = matchParent
			height = wrapContent
			// existingOrNewId gives month a generated id if it has none, because a constraint can
			// only reference a view by id; every later existingOrNewId reference relies on the
			// same step.
			topToBottom = month.existingOrNewId
			bottomToBottom = PARENT_ID
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})
	}

	val eventType = textView {
		textColor = context.color(R.color.wizNightBlue)
		textSize = 18f
		if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
		centerText()
	}
	val eventLocation = textView {
		textColor = context.color(R.color.wizNightBlue)
		textSize = 32f
		if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
		centerText()
	}
	/**
	 * Wraps chips onto new lines and centres each line; the 6 dp divider size, e.g. 12 px at
	 * density 2.0, is used both between chips on a line and between lines.
	 */
	val chips = WizChips(ctx).apply {
		flexWrap = FlexWrap.WRAP
		val dividerSize = (6 * context.resources.displayMetrics.density).toInt()
		itemDividerWidth = dividerSize
		lineDividerHeight = dividerSize
		justifyContent = JustifyContent.CENTER
		initChip = {
			isClickable = false
			isCheckable = false
			isCheckedIconVisible = false
			setTextColor(context.color(R.color.wizNightBlue))
			this@apply.clipToPadding = false
			chipBackgroundColor = ColorStateList.valueOf(Color.WHITE)
			chipStrokeColor = ColorStateList.valueOf(context.color(R.color.gray))
			setEnsureMinTouchTargetSize(false)
		}
	}
	val detailsButton = material.button.filled {
		textSize = 18f
		if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
		isAllCaps = false
		// A view in the enabled state takes the first colour; any other view fails that spec,
		// matches the -state_enabled one and takes the second. The same pattern is used for each
		// ColorStateList below.
		setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)), intArrayOf(
				context.color(R.color.wizFrozenGreen),
				context.color(R.color.wizDarkFrozenGreen)
		)))
		backgroundTintList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)), intArrayOf(
				context.color(R.color.wizNightBlue),
				context.color(R.color.wizLightNightBlue)
		))
		cornerRadius = dip(10)
		rippleColor = ColorStateList.valueOf(context.color(R.color.wizFrozenGreen))
		setPadding(paddingLeft, dip(24), paddingRight, dip(24))
		setPadding(dip(36), paddingTop, dip(36), paddingBottom)
		letterSpacing = 0f
		clipToOutline = false

		textSize = 14f
		setTextColor(Color.WHITE)
		backgroundTintList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)), intArrayOf(
				context.color(R.color.wizParma),
				context.color(R.color.wizLightParma)
		))
		cornerRadius = dip(10)
		rippleColor = ColorStateList.valueOf(context.color(R.color.wizLightParma))

		setPadding(paddingLeft, 0, paddingRight, 0)
		// 16 dp horizontal padding, e.g. 32 px at density 2.0.
		val paddingPx = (16 * context.resources.displayMetrics.density).toInt()
		setPadding(paddingPx, paddingTop, paddingPx, paddingBottom)

		setText(R.string.main_event_details)
		backgroundTintList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)), intArrayOf(
				context.color(R.color.wizSkyBlue),
				context.color(R.color.wizLightSkyBlue)
		))
		rippleColor = ColorStateList.valueOf(context.color(R.color.wizLightSkyBlue))
	}
	val jobsTitle = textView {
		setText(R.string.main_event_jobs)
		textColor = context.color(R.color.wizNightBlue)
		textSize = 16f
		if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
	}
	/**
	 * Starts empty; it is constrained under jobsTitle, so rows a caller adds here push everything
	 * below it down.
	 */
	val jobs = verticalLayout()

	val eventTypeInfoIcon = imageView {
		setImageResource(R.drawable.ic_info)
		ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(context.color(R.color.wizSkyBlue)))
	}
	val eventTypeTitle = textView {
		textColor = context.color(R.color.wizSkyBlue)
		textSize = 18f
		if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
		centerText()
	}
	val eventTypeDescription = textView {
		textColor = context.color(R.color.wizNightBlue)
		textSize = 15f
		setLineSpacing(0f, 1.5f)
		if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
		centerText()
	}

	val step1 = EventStepView(ctx)
	val step2 = EventStepView(ctx)
	val step3 = EventStepView(ctx)
	/**
	 * The value named bottomPadding (30 dp) is also the top padding and the gap below each step.
	 * clipToPadding is false, so children may draw into the padding.
	 */
	val steps = verticalLayout {
		val paddingMedium = (15 * context.resources.displayMetrics.density).toInt()
		val bottomPadding = (30 * context.resources.displayMetrics.density).toInt()
		background = RoundableBackgroundDrawable(context.color(R.color.wizSkyBlue), topLeftRadius = 20f * resources.displayMetrics.density, topRightRadius = 0f)
		setPadding(paddingLeft, bottomPadding, paddingRight, paddingBottom)
		clipToPadding = false
		add(step1.root, lParams {
			leftMargin = paddingMedium
			rightMargin = paddingMedium
			bottomMargin = bottomPadding
		})
		add(step2.root, lParams {
			leftMargin = paddingMedium
			rightMargin = paddingMedium
			bottomMargin = bottomPadding
		})
		add(step3.root, lParams {
			leftMargin = paddingMedium
			rightMargin = paddingMedium
			// The last step gets 30 + 55 = 85 dp below it, e.g. 170 px at density 2.0, which
			// extends the scrollable content past the final step.
			bottomMargin = bottomPadding + (55 * context.resources.displayMetrics.density).toInt()
		})
	}
	/**
	 * A vertical stack: each child hangs from the bottom of the one above, starting from the top
	 * edge. steps is bound to the bottom, so the card's wrap-content height covers the whole
	 * stack.
	 */
	val card = constraintLayout {
		background = RoundableBackgroundDrawable(Color.WHITE, topLeftRadius = 20f * resources.displayMetrics.density, topRightRadius = 0f)
		elevation = 4 * resources.displayMetrics.density
		add(eventType, lParams {
			height = wrapContent
			topMargin = dip(45)
			topToTop = PARENT_ID
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})
		add(eventLocation, lParams {
			height = wrapContent
			topMargin = dip(5)
			topToBottom = eventType.existingOrNewId
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})

		add(chips, lParams {
			width = wrapContent
			height = wrapContent
			topToBottom = eventLocation.existingOrNewId
			topMargin = (10 * resources.displayMetrics.density).toInt()
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})

		add(detailsButton, lParams {
			width = wrapContent
			height = wrapContent
			topToBottom = chips.existingOrNewId
			topMargin = dip(15)
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})

		// jobsTitle is aligned to the start edge with a 15 dp inset instead of being centred like
		// the other children.
		add(jobsTitle, lParams {
			width = wrapContent
			height = wrapContent
			topMargin = (25 * context.resources.displayMetrics.density).toInt()

			topToBottom = detailsButton.existingOrNewId

			startToStart = PARENT_ID
			marginStart = dip(15)
		})
		add(jobs, lParams {
			height = wrapContent
			topMargin = dip(15)
			topToBottom = jobsTitle.existingOrNewId
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})

		add(eventTypeInfoIcon, lParams {
			width = wrapContent
			height = wrapContent
			topMargin = dip(20)
			topToBottom = jobs.existingOrNewId
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
			val marginMedium = dip(10)
			leftMargin = marginMedium
			rightMargin = marginMedium
		})

		add(eventTypeTitle, lParams {
			height = wrapContent
			topMargin = dip(10)
			topToBottom = eventTypeInfoIcon.existingOrNewId
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
			val marginMedium = dip(10)
			leftMargin = marginMedium
			rightMargin = marginMedium
		})

		add(eventTypeDescription, lParams {
			height = wrapContent
			topMargin = dip(10)
			topToBottom = eventTypeTitle.existingOrNewId
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
			val marginMedium = dip(20)
			leftMargin = marginMedium
			rightMargin = marginMedium
		})

		add(steps, lParams {
			height = wrapContent
			topMargin = dip(20)
			topToBottom = eventTypeDescription.existingOrNewId
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
			bottomToBottom = PARENT_ID
		})
	}
	/**
	 * Inside content, the area above the date tile holds only margin. The date tile sits 60 dp
	 * higher than the card, so its lower part overlaps the card's top.
	 */
	val content = constraintLayout {
		add(date, lParams {
			height = wrapContent
			// With height set to wrap content, "W,1:1" derives the width from the height, which
			// keeps the date tile square.
			dimensionRatio = "W,1:1"
			topToTop = PARENT_ID
			// e.g. at density 2.0: 380 − 120 = 260 px from the top, while the card starts at 380
			// px.
			topMargin = maxTopMarginPx - dip(60)
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})
		add(card, lParams {
			height = wrapContent
			topToTop = PARENT_ID
			topMargin = maxTopMarginPx
			bottomToBottom = PARENT_ID
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})
	}
	/**
	 * Wraps content in a RecyclerView so the whole stack scrolls; no scroll bar is drawn.
	 */
	val scroller = content.wrapInRecyclerView().apply {
		isVerticalScrollBarEnabled = false
	}
	val rootContent = constraintLayout {
		backgroundColor = context.color(R.color.wizDarkSkyBlue)
		add(topImage, lParams {
			height = wrapContent

			topToTop = PARENT_ID
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})
		add(topGradient, lParams {
			height = (50 * context.resources.displayMetrics.density).toInt()
			topToTop = PARENT_ID
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})
		// Fills rootContent on all four sides over topImage; no background is set on content here,
		// so topImage shows through above the card until the content scrolls.
		add(scroller, lParams {
			topToTop = PARENT_ID
			bottomToBottom = PARENT_ID
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})
	}
	/**
	 * Ends with sun-yellow text (darker when disabled) on the night-blue tint. Its 12 dp elevation
	 * lifts it above the scrolling content inside root.
	 */
	val registerButton = material.button.filled {
		textSize = 18f
		if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
		isAllCaps = false
		setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)), intArrayOf(
				context.color(R.color.wizFrozenGreen),
				context.color(R.color.wizDarkFrozenGreen)
		)))
		backgroundTintList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)), intArrayOf(
				context.color(R.color.wizNightBlue),
				context.color(R.color.wizLightNightBlue)
		))
		cornerRadius = dip(10)
		rippleColor = ColorStateList.valueOf(context.color(R.color.wizFrozenGreen))
		setPadding(paddingLeft, dip(24), paddingRight, dip(24))
		setPadding(dip(36), paddingTop, dip(36), paddingBottom)
		letterSpacing = 0f
		clipToOutline = false

		setText(R.string.main_event_register_button)
		setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)), intArrayOf(
				context.color(R.color.wizSunYellow),
				context.color(R.color.wizDarkSunYellow)
		)))
		rippleColor = ColorStateList.valueOf(context.color(R.color.wizSunYellow))
		elevation = 12f * ctx.resources.displayMetrics.density
	}

	init {
		root = frameLayout {
			add(rootContent, lParams(matchParent, matchParent))
			// Spans the root's width minus 25 dp on each side and floats 5 dp above the bottom
			// edge; it is added after rootContent, so it draws over it.
			add(registerButton, lParams(matchParent, wrapContent) {
				gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
				val sideMargin = (25 * context.resources.displayMetrics.density).toInt()
				rightMargin = sideMargin
				leftMargin = sideMargin
				bottomMargin = (5 * context.resources.displayMetrics.density).toInt()
			})
			// Added last, so it sits over the other root children, pinned 45 dp from the top and
			// 25 dp from the end edge.
			add(actionButton, lParams(wrapContent, wrapContent) {
				gravity = Gravity.END or Gravity.TOP
				topMargin = (45 * context.resources.displayMetrics.density).toInt()
				marginEnd = (25 * context.resources.displayMetrics.density).toInt()
			})
		}
	}

	companion object {
		/**
		 * 190 - 80 = 110, in dp. The 190 is the same dp count used for maxTopMarginPx.
		 */
		@JvmField
		val topMarginDiff = 190 - 80
	}
}
