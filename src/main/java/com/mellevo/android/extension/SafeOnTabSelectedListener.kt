/*
 * Forwards a tab selection to action as (position, false) and a reselection as (position, true). A
 * reselect is dropped unless more than interval ms of elapsed realtime have passed since the last
 * forwarded event.
 */
package com.mellevo.android.extension

import android.os.SystemClock
import com.google.android.material.tabs.TabLayout

class SafeOnTabSelectedListener(private val interval: Long, private val action: (position: Int, reselect: Boolean) -> Unit) : TabLayout.OnTabSelectedListener {

	private var lastEventTime: Long = 0

	override fun onTabReselected(tab: TabLayout.Tab) {
		// ignore reselect events arriving within [interval] of the previous event
		val eventTime = SystemClock.elapsedRealtime()

		if (eventTime - lastEventTime > interval) {
			lastEventTime = eventTime
			action(tab.position, true)
		}
	}

	override fun onTabSelected(tab: TabLayout.Tab) {
		// A selection also restarts that window.
		lastEventTime = SystemClock.elapsedRealtime()
		action(tab.position, false)
	}

	override fun onTabUnselected(tab: TabLayout.Tab) {
		// do nothing
	}

}
