/*
 * Tests the main screen with the search test helpers. The bottom bar turns the pager's pages and
 * recolours the status bar, while the pager ignores swipes. Reselecting the search tab scrolls the
 * results to the top, and back steps from results to form before it finishes. Tabs, form and
 * results survive activity recreation.
 */
package com.mellevo.android.ui.main

import android.os.SystemClock
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.chip.Chip
import com.mellevo.android.R
import com.mellevo.android.ui.main.search.SearchScreenTest
import com.mellevo.android.ui.main.search.form.FormFragment
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MainScreenTest : SearchScreenTest() {

    private val pager get() = activity.view.viewPager
    private fun statusBar() = activity.window.statusBarColor
    /**
     * The colour resource resolved to the int that the status bar reports.
     */
    private fun color(res: Int) = ContextCompat.getColor(app, res)

    /** A finger drag from right to left across the pager, as a swipe to the next page. */
    private fun swipeLeft() {
        val start = SystemClock.uptimeMillis()
        val y = pager.height / 2f
        // All events share the down time start; dt sets each event's time after it, and y stays at
        // mid-height.
        fun event(action: Int, dt: Long, x: Float) = MotionEvent.obtain(start, start + dt, action, x, y, 0)
        pager.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, pager.width - 10f))
        // Ten moves 10 ms apart, each width/12 further left: on a 1200-pixel pager, x goes from
        // 1190 to 190 before the finger lifts at 10.
        for (i in 1..10) pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, i * 10L, pager.width - 10f - i * pager.width / 12f))
        pager.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 110, 10f))
        waitUntil { true }
    }

    @Test fun bottomBarSwitchesTabsAndRecoloursTheStatusBar() {
        openSearch()
        assertEquals(MainView.SEARCH, pager.currentItem)
        // Search and bookmarks use wizDarkParma, and events use wizDarkSkyBlue.
        assertEquals(color(R.color.wizDarkParma), statusBar())
        activity.view.bottomNavigation.selectedItemId = MainView.EVENTS
        assertEquals(MainView.EVENTS, pager.currentItem)
        assertEquals(color(R.color.wizDarkSkyBlue), statusBar())
        activity.view.bottomNavigation.selectedItemId = MainView.BOOKMARKS
        assertEquals(MainView.BOOKMARKS, pager.currentItem)
        assertEquals(color(R.color.wizDarkParma), statusBar())
        // The pager is locked: only the bottom bar turns its pages.
        swipeLeft()
        assertEquals(MainView.BOOKMARKS, pager.currentItem)
    }

    @Test fun reselectScrollsTheResultsUpAndBackGoesToTheTabFirst() {
        openSearch()
        showResults()
        results.recyclerView.scrollToPosition(9)
        // The scroll applies on layout, so the test waits for it before reselecting.
        waitUntil { (results.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0 }
        // Selecting the tab already shown is a reselect, which scrolls the results back to the
        // top.
        activity.view.bottomNavigation.selectedItemId = MainView.SEARCH
        waitUntil { (results.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }
        // The first back closes the results and shows the form again; only the second finishes the
        // activity.
        activity.onBackPressed()
        assertNull(search.resultFragment)
        assertFalse(search.formFragment!!.isHidden)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test fun tabPagesFormAndResultsAreKeptAcrossRecreation() {
        openSearch()
        tap(form.contractChips.withText("CDI")!!)
        // The CDI chip narrows the count to four offers before the results open.
        waitUntil { form.showResultsButton.text == offers(4) }
        showResults()
        activity.view.bottomNavigation.selectedItemId = MainView.EVENTS
        main.recreate()
        // Recreation keeps the events page and its status bar colour.
        assertEquals(MainView.EVENTS, pager.currentItem)
        assertEquals(color(R.color.wizDarkSkyBlue), statusBar())
        // The pages are the ones the fragment manager brought back, and the search tab holds one form.
        assertTrue(activity.adapter.fragments.all { it.isAdded })
        // Exactly one FormFragment means recreation did not add a second form beside the restored
        // one.
        assertEquals(1, search.childFragmentManager.fragments.filterIsInstance<FormFragment>().size)
        activity.view.bottomNavigation.selectedItemId = MainView.SEARCH
        // The CDI jobs, newest first: job-01, job-06, job-10 and job-04.
        waitUntil { jobTitles() == listOf("Développeur Kotlin Android", "Développeur backend Java", "Data analyst", "Commercial terrain") }
        // After recreation, back still closes the results, and the restored form keeps the CDI
        // filter and its count.
        activity.onBackPressed()
        assertNull(search.resultFragment)
        assertFalse(search.formFragment!!.isHidden)
        assertTrue((form.contractChips.withText("CDI") as Chip).isChecked)
        waitUntil { form.showResultsButton.text == offers(4) }
    }
}
