/*
 * Hosts the settings screen: it builds a SettingsView, creates a SettingsPresenter that receives
 * this fragment as its SettingsFeature.View, and routes each row's clicks to a presenter callback.
 * The presenter then drives the screen back through the overridden view methods, which open store,
 * share and browser intents, launch login, show errors or restart at the welcome screen. Login
 * runs as an activity for result, and its outcome comes back through onActivityResult to the
 * presenter.
 */
package com.mellevo.android.ui.main.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import com.mellevo.android.R
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.ui.connect.ConnectActivity
import com.mellevo.android.ui.main.MainActivityFragment
import com.mellevo.android.ui.welcome.WelcomeActivity
import splitties.bundle.putExtras
import splitties.init.appCtx

class SettingsFragment : MainActivityFragment(), SettingsFeature.View {
    /**
     * Assigned in onViewCreated, so every click handler and lifecycle callback that reads it must
     * run after that point.
     */
    override lateinit var presenter: SettingsFeature.Presenter
    /**
     * This field shadows the fragment's own view property, which is why snackError calls getView()
     * explicitly.
     */
    private lateinit var view: SettingsView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            SettingsView(requireContext()).also { view = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new presenter and model are built each time the view is created, before any click is
        // bound or onViewDidLoad runs.
        this.presenter = SettingsPresenter(SettingsModel(), this)

        this.view.loginTextView.safeOnClick(presenter::onLoginButtonClicked)
        this.view.emailTextView.safeOnClick(presenter::onEmailButtonClicked)
        this.view.notificationsTextView.safeOnClick(presenter::onNotificationsButtonClicked)
        this.view.tosTextView.safeOnClick(presenter::onTosButtonClicked)
        this.view.privacyPolicyTextView.safeOnClick(presenter::onPrivacyPolicyButtonClicked)
        this.view.legalNoticeTextView.safeOnClick(presenter::onLegalNoticeButtonClicked)
        this.view.dataDownloadTextView.safeOnClick(presenter::onDataButtonClicked)
        this.view.rateTextView.safeOnClick(presenter::onRateButtonClicked)
        this.view.shareTextView.safeOnClick(presenter::onShareButtonClicked)
        this.view.deleteAccountTextView.safeOnClick(presenter::onDeleteAccountButtonClicked)
        this.view.disconnectTextView.safeOnClick(presenter::onDisconnectButtonClicked)
        presenter.onViewDidLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSelected() {
        presenter.onSelected()
    }

    override fun setLoggedIn(loggedIn: Boolean) {
        view.setLoggedIn(loggedIn)
    }

    /**
     * If no installed app handles the market scheme, startActivity throws
     * ActivityNotFoundException and the same page opens as a web URL instead.
     */
    override fun openRate() {
        try {
            openUrl("market://details?id=" + appCtx.packageName)
        } catch (e: ActivityNotFoundException) {
            openUrl("https://play.google.com/store/apps/details?id=" + appCtx.packageName)
        }
    }

    override fun openShare() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val sharedSubject = requireContext().resources.getString(R.string.app_name)
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sharedSubject)
        val sharedBody = "https://play.google.com/store/apps/details?id=" + appCtx.packageName
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedBody)
        startActivity(sharingIntent)
    }

    override fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    override fun startLogin() {
        // Setting isSignupMode to false in the extras spec distinguishes this launch from a signup
        // launch.
        val loginIntent = Intent(requireContext(), ConnectActivity::class.java).apply {
            putExtras(ConnectActivity.ExtrasSpec) { isSignupMode = false }
        }

        startActivityForResult(loginIntent, REQUEST_LOGIN)
    }

    override fun snackError() {
        // Once the view is destroyed, getView() is null and no snackbar is shown.
        getView()?.let {
            // An elevation of Float.MAX_VALUE keeps the snackbar drawn above sibling views.
            Snackbar.make(it, it.context.resources.getText(R.string.global_snack_error), Snackbar.LENGTH_LONG)
                    .apply { this.view.elevation = Float.MAX_VALUE }
                    .show()
        }
    }

    override fun startWelcome() {
        // Clears this activity and those below it in the task with the same affinity, so back
        // navigation cannot return to them.
        requireActivity().finishAffinity()
        startActivity(Intent(activity, WelcomeActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_LOGIN) {
            // Any result other than RESULT_OK, including a cancel, is reported as false.
            presenter.onLoginResult(resultCode == Activity.RESULT_OK)
        }
    }

    companion object {
        private const val REQUEST_LOGIN = 1
    }
}
