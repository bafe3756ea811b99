/*
 * Wraps a click action so that clicks arriving within the interval, in milliseconds, after the
 * last accepted click are ignored.
 */
package com.mellevo.android.ui.common.view.listener

import android.os.SystemClock
import android.view.View

class SafeOnClickListener(val interval: Long, val action: () -> Unit) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        val currentTime = SystemClock.elapsedRealtime()
        // With interval 500, a click 300 ms after the last accepted one is dropped, and only
        // accepted clicks reset the timer.
        if (currentTime - lastClickTime > interval) {
            lastClickTime = currentTime
            action()
        }
    }

}
