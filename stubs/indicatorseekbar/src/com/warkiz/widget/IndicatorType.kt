/*
 * Stand-in for IndicatorSeekBar's (com.warkiz.widget) indicator types. This seek bar draws no
 * indicator bubble, so NONE is the only type.
 */
package com.warkiz.widget

/**
 * Only NONE is defined here; the library also has bubble, rectangle and custom types.
 */
object IndicatorType {
    const val NONE = 0
}
