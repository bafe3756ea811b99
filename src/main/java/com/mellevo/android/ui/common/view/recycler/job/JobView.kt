/*
 * Builds one job card in code with the Splitties view DSL: a MaterialCardView holding a
 * ConstraintLayout with a status chip, company name and bookmark icon on the top row, the title
 * below, and a contract and location strip at the bottom. The adapter sets texts and visibilities
 * on these exposed views, while setBookmarked owns the bookmark icon's drawable and tint.
 * Properties are initialized in declaration order, so each child view must be declared before the
 * container that adds it.
 */
package com.mellevo.android.ui.common.view.recycler.job

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat

import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.mellevo.android.R
import com.mellevo.android.extension.font

import splitties.resources.color

import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import splitties.views.imageResource
import splitties.views.textColor

class JobView(override val ctx: Context) : Ui {

  // VIEWS.

  val statusView = view(::Chip) {
    setClickable(false)
    setEnabled(false)
    setEnsureMinTouchTargetSize(false)
    // Custom fonts are loaded only outside the layout editor's preview.
    if (!isInEditMode) setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
    textSize = 12f
  }

  /**
   * Kept to one ellipsized line because its width is bounded by the chip on one side and the
   * bookmark icon on the other.
   */
  val companyTextView = textView {
    if (!isInEditMode) setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
    textSize = 13f
    textColor = context.color(R.color.wizParma)
    textAlignment = View.TEXT_ALIGNMENT_TEXT_START
    setSingleLine()
    ellipsize = TextUtils.TruncateAt.END
  }

  /**
   * Its drawable and tint are set only through setBookmarked.
   */
  val bookmarkIconView = imageView()

  val titleTextView = textView {
    if (!isInEditMode) setTypeface(context.font(R.font.montserrat_bold), Typeface.NORMAL)
    textSize = 15f
    textColor = context.color(R.color.wizNightBlue)
    textAlignment = View.TEXT_ALIGNMENT_TEXT_START
    // Adds 6dp between lines with a multiplier of 1.
    setLineSpacing(dip(6f), 1f)
  }

  val contractIconView = imageView {
    imageResource = R.drawable.job_icon_contract
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(context.color(R.color.wizNightBlue)))
  }

  val contractTextView = textView {
    if (!isInEditMode) setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
    textSize = 13f
    textColor = context.color(R.color.wizNightBlue)
    setSingleLine()
    ellipsize = TextUtils.TruncateAt.END
  }

  val locationIconView = imageView {
    imageResource = R.drawable.job_icon_location
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(context.color(R.color.wizNightBlue)))
  }

  val locationTextView = textView {
    if (!isInEditMode) setTypeface(context.font(R.font.montserrat_semi_bold), Typeface.NORMAL)
    textSize = 13f
    textColor = context.color(R.color.wizNightBlue)
    setSingleLine()
    ellipsize = TextUtils.TruncateAt.END
  }

  /**
   * Icons are fixed 16dp squares and every child is centered vertically; the adapter hides each
   * icon and text pair separately when its value is null.
   */
  val bottomContent = view(::LinearLayout) {
    addView(contractIconView, lParams(dip(16), dip(16)) {
      marginEnd = dip(6)
      gravity = Gravity.CENTER_VERTICAL
    })
    addView(contractTextView, lParams(wrapContent, wrapContent) {
      marginEnd = dip(10)
      gravity = Gravity.CENTER_VERTICAL
    })
    addView(locationIconView, lParams(dip(16), dip(16)) {
      marginEnd = dip(4)
      gravity = Gravity.CENTER_VERTICAL
    })
    addView(locationTextView, lParams(wrapContent, wrapContent) {
      gravity = Gravity.CENTER_VERTICAL
    })
  }

  val content = constraintLayout {
    addView(statusView, lParams(wrapContent, wrapContent) {
      topToTop = PARENT_ID
      startToStart = PARENT_ID
    })
    // Width 0 is match-constraint: the name fills the space between the chip's end and the icon's
    // start, with 10dp on each side, and is centered vertically on the chip. existingOrNewId gives
    // a view an id if it has none so it can be referenced here.
    addView(companyTextView, lParams(0, wrapContent) {
      topToTop = statusView.existingOrNewId
      bottomToBottom = statusView.existingOrNewId
      startToEnd = statusView.existingOrNewId
      endToStart = bookmarkIconView.existingOrNewId
      leftMargin = dip(10)
      rightMargin = leftMargin
    })
    addView(bookmarkIconView, lParams(dip(24), dip(24)) {
      topToTop = statusView.existingOrNewId
      bottomToBottom = statusView.existingOrNewId
      endToEnd = PARENT_ID
    })
    addView(titleTextView, lParams(0, wrapContent) {
      topToBottom = statusView.existingOrNewId
      topMargin = dip(10)
      startToStart = PARENT_ID
      endToEnd = PARENT_ID
    })
    // Pinned under the title and to the parent's bottom, the strip closes the vertical chain of
    // chip, title and strip.
    addView(bottomContent, lParams(0, wrapContent) {
      topToBottom = titleTextView.existingOrNewId
      topMargin = dip(10)
      bottomToBottom = PARENT_ID
      startToStart = PARENT_ID
      endToEnd = PARENT_ID
    })
  }

  override val root = view<MaterialCardView> {
    radius = dip(10f)
    elevation = dip(4f)

    // A 15dp margin on every side between the card edge and its content.
    addView(content, lParams(matchParent, wrapContent) {
      leftMargin = dip(15)
      topMargin = dip(15)
      rightMargin = dip(15)
      bottomMargin = dip(15)
    })
  }

  // INIT.

  init {
    // Runs after all properties above, so bookmarkIconView already exists; new cards start
    // unbookmarked.
    setBookmarked(false)
  }

  fun setBookmarked(bookmarked: Boolean) {
    if (bookmarked) {
      bookmarkIconView.imageResource = R.drawable.job_icon_bookmark_on
      ImageViewCompat.setImageTintList(bookmarkIconView, ColorStateList.valueOf(ctx.color(R.color.wizSunYellow)))
    } else {
      bookmarkIconView.imageResource = R.drawable.job_icon_bookmark_off
      // Unbookmarked uses wizParma at alpha 127 (255 * 0.5 truncated).
      ImageViewCompat.setImageTintList(bookmarkIconView, ColorStateList.valueOf(ColorUtils.setAlphaComponent(ctx.color(R.color.wizParma), (255 * 0.5).toInt())))
    }
  }
}
