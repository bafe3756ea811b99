/*
 * Startup screen that sends the user to the main screen, the welcome screen or onboarding, or
 * shows an error dialog. onCreate tints the status bar, creates a StartupPresenter with a
 * StartupModel and this activity as its View, sets the content view, and then calls onViewDidLoad.
 * The presenter answers through the View methods below. Going to main or welcome clears the task
 * and finishes this activity. Onboarding is started for a result, and onActivityResult then picks
 * main or welcome.
 */
package com.mellevo.android.ui.startup

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.mellevo.android.R
import com.mellevo.android.model.Profile
import com.mellevo.android.ui.BaseActivity
import com.mellevo.android.ui.main.MainActivity
import com.mellevo.android.ui.onboarding.OnboardingActivity
import com.mellevo.android.ui.welcome.WelcomeActivity
import splitties.alertdialog.appcompat.messageResource
import splitties.alertdialog.appcompat.titleResource
import splitties.bundle.putExtras
import splitties.resources.color

class StartupActivity : BaseActivity(), StartupFeature.View {

    lateinit var view: StartupView
    override lateinit var presenter: StartupFeature.Presenter

    companion object {

        private const val REQ_ONBOARDING = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val darkParma = color(R.color.wizDarkParma)
        // The system draws the status bar background only with this flag set, so without it the
        // statusBarColor on the next line would not show.
        @Suppress("DEPRECATION") getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        getWindow().statusBarColor = darkParma
        // The presenter is assigned before onViewDidLoad runs, and the content view is set first
        // so the UI exists when the presenter starts calling back.
        presenter = StartupPresenter(StartupModel(), this)
        view = StartupView(this)
        setContentView(view.root)
        presenter.onViewDidLoad()
    }

    override fun showMainView() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to
            // this startup screen.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })
        finish()
    }

    override fun showWelcomeView() {
        startActivity(Intent(this, WelcomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })
        finish()
    }

    override fun showOnboarding(profile: Profile) {
        val onboardingIntent = Intent(this, OnboardingActivity::class.java).apply { putExtras(OnboardingActivity.ExtrasSpec) {
            this.profile = profile
        } }
        // This activity stays alive under onboarding so that onActivityResult can choose the next
        // screen.
        startActivityForResult(onboardingIntent, REQ_ONBOARDING)
    }

    override fun showErrorAlert() {
        val dialog = AlertDialog.Builder(this).apply {
            titleResource = R.string.startup_alert_error_title
            messageResource = R.string.startup_alert_error_message
            setPositiveButton(R.string.startup_alert_error_retry) { _, _ -> presenter.retry() }
            setNegativeButton(R.string.startup_alert_error_logout) { _, _ -> presenter.logout() }
            // Back and outside taps cannot dismiss the dialog, so the user must choose retry or
            // logout.
            setCancelable(false)
        }.create()
        // getButton returns null until the dialog is shown, so the negative button is recoloured
        // in the show listener.
        dialog.setOnShowListener {
            val negativeButton = requireNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)) {
                "The dialog has no negative button or has not been shown yet."
            }
            negativeButton.setTextColor(negativeButton.context.color(R.color.wizCoral))
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_ONBOARDING) {
            // Only RESULT_OK leads to main. Any other result, cancellation included, falls to the
            // welcome screen.
            if (resultCode == Activity.RESULT_OK) {
                startActivity(Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                })
                finish()
            } else showWelcomeView()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
