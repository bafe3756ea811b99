/*
 * openFirstEvent taps the first events-tab card and builds EventActivity from the intent that tap
 * started, so the screen gets the same extras as in the app; the registration tests reuse it.
 * chooseAction opens the action menu, finds the entry whose text is the given string among the
 * latest dialog's views, and clicks the parent row of that text view. The test checks the header,
 * chips, step times and the job rows' texts. It then checks the calendar action with and without
 * an activity that resolves the insert intent, and the share action's chooser.
 */
package com.mellevo.android.ui.main.events.event

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.model.Degree
import com.mellevo.android.model.Job
import com.mellevo.android.ui.main.events.EventView
import com.mellevo.android.ui.main.events.EventViewHolder
import com.mellevo.android.ui.main.events.openEventsTab
import com.mellevo.android.ui.main.events.ui
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Taps the first card of the events tab (evt-01, the Paris job dating) and opens the screen it starts. */
fun AppTest.openFirstEvent(): EventActivity {
    val fragment = openEventsTab()
    waitUntil { fragment.ui.recyclerView.findViewHolderForAdapterPosition(0) != null }
    tap(((fragment.ui.recyclerView.findViewHolderForAdapterPosition(0) as EventViewHolder).view as EventView).card)
    // nextStartedActivity removes the intent from the queue, so it can be read only once.
    val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
    return Robolectric.buildActivity(EventActivity::class.java, intent).setup().get()
}

class EventActivityTest : AppTest() {

    private fun EventActivity.chooseAction(@androidx.annotation.StringRes label: Int) {
        view.actionButton.performClick()
        // The menu is the most recent dialog Robolectric recorded, which is the one actionButton
        // just opened.
        val menu = ShadowDialog.getLatestDialog().window!!.decorView
        // findViewsWithText matches by the label's text, and single() fails if the label shows
        // zero times or more than once.
        val entries = ArrayList<View>().also { menu.findViewsWithText(it, getString(label), View.FIND_VIEWS_WITH_TEXT) }
        (entries.single().parent as View).performClick()
    }

    @Test fun theScreenShowsTheEventAndItsActionsStartTheCalendarAndShareIntents() {
        val activity = openFirstEvent()
        val view = activity.view
        assertEquals("Job dating", view.eventType.text.toString())
        assertEquals("Paris", view.eventLocation.text.toString())
        // The event travels in the starting intent as the parcelable extra "event".
        val event = activity.intent.extras!!.getParcelable<com.mellevo.android.model.Event>("event")!!
        assertEquals("evt-01", event.id)
        // There are two chips: the free label, then the schedule string.
        assertEquals(listOf(app.getString(R.string.main_event_free), event.schedule), (0 until view.chips.childCount).map { (view.chips.getChildAt(it) as Chip).text.toString() })
        assertEquals(event.stepTimes, listOf(view.step1, view.step2, view.step3).map { it.time.text.toString() })
        assertEquals(app.getString(R.string.main_event_details_jd_title), view.eventTypeTitle.text.toString())
        assertEquals(View.VISIBLE, view.detailsButton.visibility)
        // Each job with its contract, city and criteria (domain and degree).
        assertEquals(2, view.jobs.childCount)
        // The first job row's texts in view order: contract, city, title, domain name and degree
        // name.
        assertEquals(listOf("CDI", "Paris", "Développeur Kotlin", app.getString(Job.Domain.of("developpement-informatique")!!.nameRes), app.getString(Degree.BAC5.nameRes)),
            view.jobs.getChildAt(0).texts())

        // With no calendar app the user is told so; with one, its insert screen opens with the event.
        activity.chooseAction(R.string.main_event_action_save)
        // Nothing resolves the insert intent yet, so a toast shows instead of an activity start.
        assertEquals(app.getString(R.string.main_event_action_save_error), ShadowToast.getTextOfLatestToast())
        val insert = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
        // Registering a resolver for the insert intent lets the action start it.
        shadowOf(app.packageManager).addResolveInfoForIntent(insert, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.calendar"; name = "Insert" } })
        activity.chooseAction(R.string.main_event_action_save)
        val saved = shadowOf(activity).nextStartedActivity
        // filterEquals compares action, data, type and categories but not extras, so the extras
        // are checked next.
        assertTrue(saved.filterEquals(insert))
        assertEquals(event.startDateTime, saved.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(event.endDateTime, saved.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertEquals("Paris", saved.getStringExtra(CalendarContract.Events.EVENT_LOCATION))

        activity.chooseAction(R.string.main_event_action_share)
        // Share wraps ACTION_SEND in a chooser, so the send intent is read from EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://events.example/events/evt-01", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
