/*
 * A CollapsingToolbarLayout that re-applies fixed expanded and collapsed title text appearances to
 * its text helper after each configuration change. This replaces any appearances set earlier by
 * attributes or setters.
 */
package com.google.android.material.appbar

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import com.google.android.material.R

class ConfigChangesHandlingCollapsingToolbarLayout : CollapsingToolbarLayout {

    constructor(context: Context) : super(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @SuppressLint("RestrictedApi")
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The parent handles the change first, and these styles are then applied over its result.
        super.onConfigurationChanged(newConfig)
        with(collapsingTextHelper) {
            setExpandedTextAppearance(R.style.TextAppearance_Design_CollapsingToolbar_Expanded)
            setCollapsedTextAppearance(androidx.appcompat.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title)
        }
    }

}
