/*
 * Builds the main screen: a ConstraintLayout with a view pager filling the space above a bottom
 * navigation bar. The companion hands out consecutive indices that serve both as menu item ids and
 * as pager positions, and the two color arrays are read by those same numbers.
 */
package com.mellevo.android.ui.main

import android.content.Context
import android.view.Menu

import com.google.android.material.R as MaterialR
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mellevo.android.R
import com.mellevo.android.ui.common.view.LockableViewPager

import splitties.dimensions.dp
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.parentId
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import splitties.views.generateViewId

class MainView(override val ctx: Context) : Ui {

    companion object {
        /**
         * A counter: each index.also { index++ } yields the current value and then increments,
         * giving BOOKMARKS 0, SEARCH 1, EVENTS 2, SETTINGS 3 and leaving index at 4.
         */
        var index = 0
        val BOOKMARKS = index.also { index++ }
        val SEARCH = index.also { index++ }
        val EVENTS = index.also { index++ }
        val SETTINGS = index.also { index++ }
    }

    /**
     * Entries follow the companion indices, so only EVENTS at position 2 gets the sky-blue shades
     * and the other pages use parma.
     */
    val statusBarColorResources = intArrayOf(R.color.wizDarkParma, R.color.wizDarkParma, R.color.wizDarkSkyBlue, R.color.wizDarkParma)
    val iconColorResources = intArrayOf(R.color.wizParma, R.color.wizParma, R.color.wizSkyBlue, R.color.wizParma)

    val viewPager: LockableViewPager = view(::LockableViewPager, R.id.main_pager) {
        isLocked = true
    }

    val bottomNavigation: BottomNavigationView = view(
        { BottomNavigationView(it, null, MaterialR.attr.bottomNavigationStyle) },
        generateViewId()
    ) {
        elevation = dp(8)
        menu.apply {
            // Item ids are the companion indices, which lets MainActivity use a selected item id
            // as a page position.
            add(Menu.NONE, BOOKMARKS, Menu.NONE, R.string.main_nav_bookmarks).setIcon(R.drawable.ic_bookmark_24dp)
            add(Menu.NONE, SEARCH, Menu.NONE, R.string.main_nav_search).setIcon(R.drawable.ic_search_24dp)
            add(Menu.NONE, EVENTS, Menu.NONE, R.string.main_nav_events).setIcon(R.drawable.ic_event_24dp)
            add(Menu.NONE, SETTINGS, Menu.NONE, R.string.main_nav_profile).setIcon(R.drawable.ic_profile_24dp)
        }
    }

    override val root = constraintLayout {
        // Zero-size constraints with the top on the parent and the bottom on the bar's top stretch
        // the pager over exactly the space above the bar; existingOrNewId reuses the id the bar
        // was created with.
        add(viewPager, lParams(matchConstraints, matchConstraints) {
            topToTop = parentId
            bottomToTop = bottomNavigation.existingOrNewId
            startToStart = parentId
            endToEnd = parentId
        })
        add(bottomNavigation, lParams(matchConstraints, wrapContent) {
            bottomToBottom = parentId
            startToStart = parentId
            endToEnd = parentId
        })
    }

}
