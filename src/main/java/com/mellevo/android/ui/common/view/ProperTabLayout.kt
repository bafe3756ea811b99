/*
 * A TabLayout that, after normal measuring, gives each tab a minimum width in proportion to its
 * measured width, so the tabs split the layout's width according to their content.
 */
package com.mellevo.android.ui.common.view

import android.content.Context
import android.view.ViewGroup

import androidx.core.view.children

import com.google.android.material.R
import com.google.android.material.tabs.TabLayout

class ProperTabLayout(ctx: Context) : TabLayout(ctx, null, R.attr.tabStyle) {
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    if (tabCount == 0) return
    val tabViews = (getChildAt(0) as ViewGroup).children
    tabViews
      .map { it.measuredWidth }.toList()
      .apply {
        val sum = sum()
        // Each tab gets a share of the total width proportional to its measured width
        tabViews.forEachIndexed { index, tabView ->
          tabView.setPadding(0, 0, 0, 0)
          // Integer math truncates the result. For example, tab widths 100 and 300 in an 800 px
          // layout give minimum widths of 200 and 600.
          tabView.minimumWidth = this[index] * measuredWidth / sum
        }
      }
  }
}
