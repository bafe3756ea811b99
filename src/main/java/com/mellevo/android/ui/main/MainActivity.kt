/*
 * Hosts the four main tabs: a view pager fed by MainViewPagerAdapter plus a bottom navigation bar
 * whose menu item ids are the page positions, so an item id is used directly as a pager index and
 * as an index into MainView's color arrays. onCreate restores the page saved under "currentPage",
 * colors the status bar and navigation bar for it, then wires selection: choosing an item jumps
 * the pager without animation, recolors, and calls onSelected on the newly shown fragment, while
 * choosing the current item again calls onReselected. Back presses go to the visible fragment
 * first.
 */
package com.mellevo.android.ui.main

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.mellevo.android.R
import com.mellevo.android.ui.BaseActivity
import com.mellevo.android.ui.main.bookmarks.BookmarksFragment
import com.mellevo.android.ui.main.events.EventsFragment
import com.mellevo.android.ui.main.search.SearchFragment
import com.mellevo.android.ui.main.settings.SettingsFragment

import splitties.resources.color

class MainActivity : BaseActivity() {

    companion object {
        /**
         * Position 1 in MainView's index scheme.
         */
        val DEFAULT_PAGE = MainView.SEARCH
    }

    lateinit var adapter: MainViewPagerAdapter
    lateinit var view: MainView

    /**
     * Reads the fragment at the pager's current position, so it needs adapter and view, which are
     * both set in onCreate.
     */
    val currentFragment: MainActivityFragment
        get() {
            return adapter.fragments[view.viewPager.currentItem]
        }

    override fun onBackPressed() {
        // The fragment returns true when it handled back itself; otherwise the press goes to the
        // dispatcher for any registered callbacks or the default handling.
        if (!currentFragment.onBackPressed()) {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = MainView(this)
        setContentView(view.root)

        // Falls back to DEFAULT_PAGE both on a first launch and when the saved bundle lacks the
        // key.
        val currentPage = if (savedInstanceState != null) {
            savedInstanceState.getInt("currentPage", DEFAULT_PAGE)
        } else {
            DEFAULT_PAGE
        }
        setPageColors(currentPage)

        adapter = MainViewPagerAdapter(supportFragmentManager)
        view.viewPager.adapter = adapter
        view.viewPager.currentItem = currentPage
        // A limit of 5 exceeds the four pages, so every page is kept alive once created, while the
        // adapter's behavior flag keeps only the shown one resumed.
        view.viewPager.offscreenPageLimit = 5
        // Set before the listener is attached, so the initial page triggers no listener and no
        // onSelected call.
        view.bottomNavigation.selectedItemId = currentPage
        // The item id doubles as the page index; false turns off the smooth scroll.
        view.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            view.viewPager.setCurrentItem(item.itemId, false)
            setPageColors(item.itemId)
            // Runs after the pager moved, so currentFragment already returns the newly selected
            // page.
            currentFragment.onSelected()
            return@setOnNavigationItemSelectedListener true
        }
        view.bottomNavigation.setOnNavigationItemReselectedListener {
            currentFragment.onReselected()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key onCreate reads back.
        outState.putInt("currentPage", view.viewPager.currentItem)
    }

    /**
     * position indexes both MainView color arrays, so it must be 0 to 3; the window flag is set so
     * the status bar color takes effect, and selected items get the page color while the rest get
     * dark gray.
     */
    fun setPageColors(position: Int) {
        val statusBarColor = color(view.statusBarColorResources[position])
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor
        val iconSelectedColor = color(view.iconColorResources[position])
        val colorStates = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_selected)
            ),
            intArrayOf(iconSelectedColor, color(R.color.darkGray))
        )
        view.bottomNavigation.itemTextColor = colorStates
        view.bottomNavigation.itemIconTintList = colorStates
    }

    class MainViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
        fm,
        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {

        /**
         * The order must match MainView's indices: bookmarks 0, search 1, events 2, settings 3.
         */
        val fragments: Array<MainActivityFragment> = arrayOf(
            BookmarksFragment(),
            SearchFragment(),
            EventsFragment(),
            SettingsFragment()
        )

        override fun getItem(position: Int): Fragment = fragments[position]

        // After a recreation the pager gets back the fragments the FragmentManager restored.
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also { fragments[position] = it as MainActivityFragment }

        override fun getCount(): Int = fragments.size

    }
}
