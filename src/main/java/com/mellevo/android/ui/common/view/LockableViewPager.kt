/*
 * A ViewPager that, while isLocked is true, reports that it cannot scroll horizontally and ignores
 * touch and key input, so the user cannot page. Each override falls back to normal ViewPager
 * handling when unlocked.
 */
package com.mellevo.android.ui.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class LockableViewPager(context: Context) : ViewPager(context) {
  @JvmField
  var isLocked = false

  override fun canScrollHorizontally(direction: Int): Boolean =
    !isLocked && super.canScrollHorizontally(direction)

  override fun executeKeyEvent(event: KeyEvent): Boolean =
    !isLocked && super.executeKeyEvent(event)

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
    !isLocked && super.onInterceptTouchEvent(event)

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean =
    !isLocked && super.onTouchEvent(event)

  /**
   * This has the same effect as assigning isLocked directly and applies from the next event.
   */
  fun setLocked(isLocked: Boolean) {
    this.isLocked = isLocked
  }
}
