/*
 * Helpers that pass each tab's title TextView to a callback, and that add a tab listener which
 * ignores reselects within 500 ms.
 */
package com.mellevo.android.extension

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.tabs.TabLayout
import com.mellevo.kommon.log.Level
import com.mellevo.kommon.log.Log

private val log = Log("TabLayoutExtensions")

fun TabLayout.configureTitleViews(action: (TextView) -> Unit) {
	(getChildAt(0) as ViewGroup).apply {
		repeat(childCount) { index ->
			val tabView = (this.getChildAt(index) as ViewGroup)
			val tabTextView = try {
				// The title is expected at child 1. If that lookup throws, a warning is logged and
				// the first TextView child is used, and the tab is skipped when there is none.
				tabView.getChildAt(1) as TextView
			} catch (throwable: Throwable) {
				log.logger.log(Level.WARNING, "Failed to find TextView at index 1 in Tab!", throwable)
				tabView.children.filterIsInstance<TextView>().firstOrNull()
			}
			tabTextView?.let(action)
		}
	}
}

fun TabLayout.safeOnSelected(action: (position: Int, reselect: Boolean) -> Unit) {
	val wrapper = SafeOnTabSelectedListener(500, action)
	addOnTabSelectedListener(wrapper)
}
