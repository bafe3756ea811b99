/*
 * Test helpers that drive the main activity's Bookmarks tab under Robolectric. bookmark saves job
 * ids through the JobBookmarksService from the Koin graph before a screen is built.
 * BookmarksScreen builds and sets up MainActivity, selects the Bookmarks item in the bottom
 * navigation and optionally picks another sub-tab. It then blocks in awaitList until the adapter
 * has finished loading and every item has a laid-out card. Its fragment and view getters re-read
 * the activity on each access, so they stay valid after the controller recreates it; card, titles
 * and open read or tap the cards through their view holders.
 */
package com.mellevo.android.ui.main.bookmarks

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.mellevo.android.AppTest
import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.ui.common.view.recycler.job.JobView as CardView
import com.mellevo.android.ui.common.view.recycler.job.JobViewHolder
import com.mellevo.android.ui.main.MainActivity
import com.mellevo.android.ui.main.MainView
import com.mellevo.android.ui.main.job.JobFragment
import com.mellevo.android.ui.main.job.JobView
import com.mellevo.android.ui.ui
import kotlinx.coroutines.runBlocking
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The drawable resource an image view shows. */
val ImageView.shownRes get() = shadowOf(drawable).createdFromResId

/**
 * Runs blocking so the bookmarks are stored before the caller builds a screen; ids are saved in
 * argument order, and an empty call saves nothing.
 */
fun AppTest.bookmark(vararg jobIds: String) = runBlocking { jobIds.forEach { get<JobBookmarksService>().saveBookmark(it) } }

/** The main screen on its Bookmarks tab, as the bottom bar opens it, with [subTab] picked and loaded. */
class BookmarksScreen(private val test: AppTest, subTab: Int = 1) {
    /**
     * setup() takes the activity through create, start, resume and visible, so the view hierarchy
     * exists when init runs.
     */
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val main: MainActivity get() = controller.get()
    val fragment get() = main.adapter.fragments[MainView.BOOKMARKS] as BookmarksFragment
    val ui get() = fragment.ui<BookmarksView>()

    init {
        main.view.bottomNavigation.selectedItemId = MainView.BOOKMARKS
        // Sub-tab 1 is left as it is, so only other indexes are selected; the !! throws if the
        // index has no tab.
        if (subTab != 1) ui.tabs.getTabAt(subTab)!!.select()
        awaitList()
    }

    /**
     * Ready once loading is over and either the list is empty or the RecyclerView has one child
     * per item; with 2 items it waits until childCount is 2, so card(1) has a view holder.
     */
    fun awaitList() = test.waitUntil { ui.recyclerViewAdapter.run { !isLoading && (itemCount == 0 || ui.recyclerView.childCount == itemCount) } }

    /**
     * Works only for positions whose view holder is attached; the casts throw otherwise.
     */
    fun card(position: Int) = (ui.recyclerView.findViewHolderForAdapterPosition(position) as JobViewHolder).view as CardView

    /**
     * Gives one title per adapter item in adapter order, read from the bound cards, so it relies
     * on awaitList having laid them all out.
     */
    val titles get() = ui.recyclerViewAdapter.data.indices.map { card(it).titleTextView.text.toString() }

    /** Taps a card and returns the job sheet it opens. */
    fun open(position: Int): JobFragment {
        card(position).root.performClick()
        // The sheet is looked for under the tag "Job" in the Bookmarks fragment's child fragment
        // manager, not the activity's.
        test.waitUntil { fragment.childFragmentManager.findFragmentByTag("Job") != null }
        return fragment.childFragmentManager.findFragmentByTag("Job") as JobFragment
    }
}

val JobFragment.sheet get() = ui<JobView>()
