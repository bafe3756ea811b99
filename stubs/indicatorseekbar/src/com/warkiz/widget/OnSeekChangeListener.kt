/*
 * Stand-in for IndicatorSeekBar's (com.warkiz.widget) listener and the values it is given.
 */
package com.warkiz.widget

interface OnSeekChangeListener {
    /** Called each time the progress changes, by the user or by [IndicatorSeekBar.setProgress]. */
    fun onSeeking(seekParams: SeekParams)

    fun onStartTrackingTouch(seekBar: IndicatorSeekBar)

    fun onStopTrackingTouch(seekBar: IndicatorSeekBar)
}

/**
 * Carries only progressFloat; the library's SeekParams also has progress and fromUser.
 */
class SeekParams(val seekBar: IndicatorSeekBar) {
    /** The progress, between the bar's min (0) and max (100). */
    var progressFloat: Float = 0f
}
