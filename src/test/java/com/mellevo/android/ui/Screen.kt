/*
 * Helpers that drive Robolectric screens as a user would. Taps advance and drain the paused main
 * looper, so posted work runs before the test reads the screen. View lookups walk the tree depth
 * first, parent before children, and by default a hidden view drops its whole subtree even where
 * its children are VISIBLE; withText compares exact, untrimmed text. Started activities are built
 * from the intent's explicit component, and one started for a result is only created, so it must
 * set its result during creation.
 */
package com.mellevo.android.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mellevo.android.AppTest
import com.mellevo.android.ui.common.view.loader.LoaderModalFragment
import com.mellevo.kommon.client.account.AccountApi
import com.mellevo.stubs.server.LocalBackend
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Taps [view] (the tap reaches the clickable view that holds it) as a user would, once the app's guard
 * against double taps (500 ms) has passed.
 */
fun tap(view: View) {
    // Advancing the clock by 600 ms also runs whatever the main looper had queued in that time.
    shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
    var target = view
    // Climbs from the view to the nearest clickable ancestor; if none is clickable, the cast
    // throws at the root.
    while (!target.isClickable) target = target.parent as View
    target.performClick()
    // Runs the work the click posted before the test reads the screen.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The Ui a fragment keeps in its private `view` property. */
inline fun <reified T> Fragment.ui(): T = javaClass.getDeclaredField("view").apply { isAccessible = true }.get(this) as T

/** [this] view and every view under it that shows, in layout order; with [shownOnly] false, hidden ones too. */
fun View.tree(shownOnly: Boolean = true): List<View> = if (shownOnly && visibility != View.VISIBLE) emptyList()
    else listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree(shownOnly) } } ?: emptyList())

/** The texts shown under [this] view, trimmed; with [shownOnly] false, those of hidden views too. */
fun View.texts(shownOnly: Boolean = true): List<String> = tree(shownOnly).mapNotNull { (it as? TextView)?.text?.toString()?.trim() }

/** The shown view under [this] one whose text is [text]. */
fun View.withText(text: CharSequence): View? = tree().firstOrNull { (it as? TextView)?.text?.toString() == text.toString() }

/** The texts of the activity's window, snackbars included. */
val Activity.screenTexts get() = window.decorView.texts()

/** Builds the activity [intent] starts, as the system does. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** The activity [from] started (for a result or not), as a class name. */
fun startedBy(from: Activity): String? = shadowOf(from).peekNextStartedActivity()?.component?.className

/**
 * Runs the screen that [from] started for a result (a sign-in stand-in answers at once) and hands its
 * result back to [from].
 */
fun relayResult(from: Activity) {
    // Consumes the pending start, so a later call sees the next one.
    val started = shadowOf(from).nextStartedActivityForResult
    @Suppress("UNCHECKED_CAST")
    val answering = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<Activity>, started.intent).create().get()
    // receiveResult matches the intent to its request code and calls the screen's
    // onActivityResult.
    shadowOf(from).receiveResult(started.intent, shadowOf(answering).resultCode, shadowOf(answering).resultIntent)
}

/**
 * Signs in, as a Facebook sign-up does, a new person whose profile holds only [email], so that it
 * needs onboarding; returns the account id.
 */
fun AppTest.signInLackingFields(email: String = "sam.petit@example.com"): String = runBlocking {
    // The backend is told to map this token to the email.
    LocalBackend.registerSocialToken("fb-$email", email)
    get<AccountApi>().connectFacebook("fb-$email", "fr_FR")
    // single fails unless exactly one backend account has that email.
    LocalBackend.accounts().single { it.email == email }.id
}

/** How long a test waits for the backend: a busy machine answers slowly. */
const val LONG_WAIT = 60_000L

/**
 * The end state (texts and button) that a loader (LoaderModalFragment) holds. It shows once the loading
 * animation ends a loop, and the user closes the loader when the end animation has played; Robolectric plays an
 * endless animation only twice, so a test reads that state before it shows and dismisses the loader itself.
 */
fun LoaderModalFragment.endTexts() = requireView().texts(shownOnly = false)
