/*
 * Runs the app headless on top of AppTest, whose setup starts the local backend and whose teardown
 * destroys the activities and resets the app. One JUnit method boots the launcher activity and
 * waits for it to hand off. It then starts the activity that was requested, with the same intent,
 * lets it settle, and saves the screenshot and the visible texts.
 */
package com.mellevo.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mellevo.android.ui.startup.StartupActivity
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's host (README, "Start"), not a test: Robolectric stands in for the device. It starts the
 * local backend, launches the app from its launcher activity, follows it to the screen it routes to, and writes
 * that screen's picture and visible texts to target/start/screen.png and screen.txt.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {

    @Test fun start() {
        // setup() drives the activity through create, start, resume and visible, so the startup
        // screen begins its routing at once.
        var screen: Activity = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        // Waits up to 30 s for the startup screen to request its next activity; Robolectric
        // records the intent instead of starting it.
        waitUntil(30_000) { shadowOf(screen).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent from the queue, unlike the peek above.
        val next = shadowOf(screen).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        val settle = System.currentTimeMillis() + 2_000
        // Two seconds of wall time with the looper advancing, so that posted work and backend
        // answers can land before the picture is taken.
        waitUntil { System.currentTimeMillis() > settle }

        val root = screen.window.decorView
        val out = File("target/start").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        // Walks the tree depth first and skips any view that is not shown, whether hidden itself
        // or by an ancestor, so only on-screen texts are kept, in layout order.
        fun collect(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(root)
        // The first line is the activity's class name, followed by one text per line.
        File(out, "screen.txt").writeText("${screen.javaClass.name}\n" + texts.joinToString("\n") + "\n")
        println("Reached ${screen.javaClass.simpleName}; wrote ${out.path}/screen.png and screen.txt")
    }
}
