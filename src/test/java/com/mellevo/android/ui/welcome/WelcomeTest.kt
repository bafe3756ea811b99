package com.mellevo.android.ui.welcome

import android.app.Activity
import android.widget.ImageView
import com.mellevo.android.AppTest
import com.mellevo.android.R
import com.mellevo.android.ui.connect.ConnectActivity
import com.mellevo.android.ui.main.MainActivity
import com.mellevo.android.ui.open
import com.mellevo.android.ui.startedBy
import com.mellevo.android.ui.tap
import com.mellevo.android.ui.tree
import com.mellevo.android.ui.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WelcomeTest : AppTest() {

    private fun welcome() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    private fun Activity.tapText(res: Int) = tap(window.decorView.withText(getString(res))!!)

    /** Taps [button] and opens the connect screen it starts for a result, checking its title. */
    private fun WelcomeActivity.openConnect(button: Int, title: Int) {
        tapText(button)
        val connect = open<ConnectActivity>(shadowOf(this).peekNextStartedActivityForResult().intent)
        assertEquals(getString(title), connect.view.titleView.text.toString())
    }

    @Test fun welcomeOpensMainOrTheConnectScreenInTheMatchingModeAndTakesItsResult() {
        val screen = welcome()
        // The logo takes its share of the width (40 % on this screen), not the whole width.
        val logo = screen.window.decorView.tree().filterIsInstance<ImageView>()[1]
        assertEquals(0.4, logo.width / (logo.parent as android.view.View).width.toDouble(), 0.02)

        screen.openConnect(R.string.welcome_button_login, R.string.connect_title_login)
        val login = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null)

        screen.openConnect(R.string.welcome_button_signup, R.string.connect_title_signup)
        val signup = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(signup.intent, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, startedBy(screen))
        assertTrue(screen.isFinishing)

        val visitor = welcome()
        visitor.tapText(R.string.welcome_button_continue)
        assertEquals(MainActivity::class.java.name, startedBy(visitor))
    }
}
