/*
 * A Material chip with a medium Montserrat face, 15sp text and a 1dp stroke. It carries a string
 * id and must be flagged as populated before it is attached to a window.
 */
package com.mellevo.android.ui.common.view.wiz

import android.content.Context
import android.graphics.Typeface

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.chip.Chip
import com.mellevo.android.R

class WizChip(context: Context) : Chip(context) {
    init {
        if (!isInEditMode) {
            setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        }
        textSize = 15.toFloat()
        chipStrokeWidth = 1 * context.resources.displayMetrics.density
    }

    /**
     * Reading this before it is assigned throws.
     */
    lateinit var chipId: String

    var populated = false

    override fun onAttachedToWindow() {
        assert(populated) { "WizChip should be populated before being attached to window" }
        super.onAttachedToWindow()
    }
}
