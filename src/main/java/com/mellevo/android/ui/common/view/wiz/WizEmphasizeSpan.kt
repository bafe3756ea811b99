/*
 * Draws a padded colored box behind chosen character ranges of a TextView's text, one rectangle
 * for each line a range touches. The span covers the whole text, so drawBackground runs for every
 * line. Each run clips every range to that line, trims whitespace at both ends and measures x
 * positions through the view's current layout.
 */
package com.mellevo.android.ui.common.view.wiz

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LineBackgroundSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes

import kotlin.math.max
import kotlin.math.min

class WizEmphasizeSpan(val textView: TextView, val bgColor: Int, val ranges: List<Pair<Int, Int>>) : LineBackgroundSpan {

    val layout: Layout get() = textView.layout

    val bgRect = RectF()
    override fun drawBackground(c: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, lineNumber: Int) {
        val pad = (bottom - baseline) / 2f
        val prevColor = p.color
        p.color = bgColor
        ranges.forEach { (cStart, cEnd) ->
            val cLineStart = layout.getLineForOffset(cStart)
            // The end offset is exclusive, so the range's last line is that of its last character.
            val cLineEnd = layout.getLineForOffset(cEnd - 1)
            val lStart = layout.getLineStart(lineNumber)
            val lEnd = layout.getLineEnd(lineNumber)
            // Skips ranges that start after this line or end before it.
            if (cLineStart <= lineNumber && cLineEnd >= lineNumber) {
                val st = max(lStart, cStart)
                val sti = findFirstNonWhitespace(text, st, 1)
                val nd = min(lEnd, cEnd)
                // Adding 1 turns the last non-whitespace index into an exclusive end offset.
                val ndi = findFirstNonWhitespace(text, nd - 1, -1) + 1
                val stx = layout.getPrimaryHorizontal(sti)
                val endx = layout.getPrimaryHorizontal(ndi)
                bgRect.set(
                    stx - pad,
                    top + pad + (if (lineNumber == 0) pad else 0f),
                    endx + pad,
                    baseline - pad
                )
                c.drawRect(bgRect, p)
            }
        }
        // Restores the shared paint's color for any later drawing.
        p.color = prevColor
    }

    /**
     * Steps from index in direction dir until it reaches a non-whitespace character, then returns
     * that index.
     */
    fun findFirstNonWhitespace(str: CharSequence, index: Int, dir: Int): Int {
        require(dir == -1 || dir == 1)
        var i = index
        while (str[i].isWhitespace()) {
            i += dir
        }
        return i
    }
}

/**
 * Sets the string [resId], drawing a [bgColor] background behind each of its bold parts.
 */
fun TextView.setWizEmphasizedTextResource(@StringRes resId: Int, @ColorInt bgColor: Int) {
    val source = context.getText(resId)
    // Each StyleSpan in the resource text becomes a (start, end) range. Text with no spans gives
    // no ranges.
    val ranges = (source as? Spanned)?.let { spanned ->
        spanned.getSpans(0, spanned.length, StyleSpan::class.java).map { spanned.getSpanStart(it) to spanned.getSpanEnd(it) }
    }.orEmpty()
    text = SpannableString(source).apply {
        setSpan(WizEmphasizeSpan(this@setWizEmphasizedTextResource, bgColor, ranges), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
}
