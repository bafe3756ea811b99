/*
 * Hosts the welcome screen. onCreate builds a WelcomePresenter with this activity as its view,
 * sets the WelcomeView layout, tints the status bar, wires the three buttons to the presenter and
 * then reports the view as loaded. Login and sign-up both open ConnectActivity for a result and
 * differ only in the signup flag. That result returns through onActivityResult to the presenter,
 * which decides whether to open the main screen.
 */
package com.mellevo.android.ui.welcome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.mellevo.android.R
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.ui.BaseActivity
import com.mellevo.android.ui.connect.ConnectActivity
import com.mellevo.android.ui.main.MainActivity
import splitties.bundle.putExtras
import splitties.resources.color

class WelcomeActivity : BaseActivity(), WelcomeFeature.View {

    override lateinit var presenter: WelcomeFeature.Presenter
    private lateinit var view: WelcomeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before the click handlers below take references to its methods.
        presenter = WelcomePresenter(
            model = WelcomeModel(),
            view = this
        )

        val view = WelcomeView(this)
        this.view = view
        setContentView(view.root)

        val statusBarColor = color(R.color.wizDarkParma)
        // statusBarColor only takes effect when the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor

        view.continueButton.safeOnClick(presenter::onContinueButtonClicked)
        view.loginButton.safeOnClick(presenter::onLoginButtonClicked)
        view.signUpButton.safeOnClick(presenter::onSignUpButtonClicked)

        presenter.onViewDidLoad()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_CONNECT) {
            // Any result other than RESULT_OK, including a cancel from backing out, counts as not
            // connected.
            presenter.onConnectResult(connected = resultCode == Activity.RESULT_OK)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showMainActivity() {
        // Finishes this activity and those below it in the task, so back doesn't return to
        // welcome.
        finishAffinity()
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun showLoginActivity() {
        showConnectActivity(signupMode = false)
    }

    override fun showSignupActivity() {
        showConnectActivity(signupMode = true)
    }

    private fun showConnectActivity(signupMode: Boolean) {
        val intent = Intent(this, ConnectActivity::class.java).apply {
            putExtras(ConnectActivity.ExtrasSpec) {
                this.isSignupMode = signupMode
            }
        }
        startActivityForResult(intent, REQUEST_CODE_CONNECT)
    }

    private companion object {
        private const val REQUEST_CODE_CONNECT = 1
    }
}
