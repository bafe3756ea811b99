package com.mellevo.android.ui.main.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.datepicker.UtcDates
import com.google.android.material.snackbar.Snackbar
import com.mellevo.android.R
import com.mellevo.android.ui.connect.ConnectActivity
import com.mellevo.android.ui.main.MainActivityFragment
import com.mellevo.android.ui.welcome.WelcomeActivity
import kotlin.reflect.jvm.internal.impl.types.typeUtil.appCtx

class SettingsFragment : MainActivityFragment(), SettingsFeature.View {
    override lateinit var presenter: SettingsFeature.Presenter
    private lateinit var view: SettingsView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            SettingsView(requireContext()).also { view = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.presenter = SettingsPresenter(SettingsModel(), this)

        // Uses this.view, the SettingsView field, because the parameter named view shadows it.
        // Each presenter::… reference captures the presenter assigned just above.
        UtcDates.safeOnClick(this.view.loginTextView, presenter::onLoginButtonClicked)
        UtcDates.safeOnClick(this.view.emailTextView, presenter::onEmailButtonClicked)
        UtcDates.safeOnClick(this.view.notificationsTextView, presenter::onNotificationsButtonClicked)
        UtcDates.safeOnClick(this.view.tosTextView, presenter::onTosButtonClicked)
        UtcDates.safeOnClick(this.view.privacyPolicyTextView, presenter::onPrivacyPolicyButtonClicked)
        UtcDates.safeOnClick(this.view.legalNoticeTextView, presenter::onLegalNoticeButtonClicked)
        UtcDates.safeOnClick(this.view.dataDownloadTextView, presenter::onDataButtonClicked)
        UtcDates.safeOnClick(this.view.rateTextView, presenter::onRateButtonClicked)
        UtcDates.safeOnClick(this.view.shareTextView, presenter::onShareButtonClicked)
        UtcDates.safeOnClick(this.view.deleteAccountTextView, presenter::onDeleteAccountButtonClicked)
        UtcDates.safeOnClick(this.view.disconnectTextView, presenter::onDisconnectButtonClicked)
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

    override fun openRate() {
        try {
            // If no installed app handles the market scheme, startActivity throws and the store's
            // web page is opened instead. The fallback is not caught.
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
        val loginIntent = Intent(requireContext(), ConnectActivity::class.java).apply {
            val bundle = this.extras ?: Bundle()
            // ExtrasSpec writes into the bundle only while it is bound
            try {
                ConnectActivity.ExtrasSpec.currentBundle = bundle
                ConnectActivity.ExtrasSpec.signupMode = false
            } finally {
                // Cleared in finally, even if a setter throws, so later ExtrasSpec writes never
                // land in this intent's bundle.
                ConnectActivity.ExtrasSpec.currentBundle = null
            }
            // Puts the filled bundle on the intent so ConnectActivity receives the signup flag.
            replaceExtras(bundle)
        }

        startActivityForResult(loginIntent, REQUEST_LOGIN)
    }

    override fun snackError() {
        // After the view is destroyed getView() is null and no snackbar is shown.
        getView()?.let {
            Snackbar.make(it, it.context.resources.getText(R.string.global_snack_error), Snackbar.LENGTH_LONG)
                    .apply { this.view.elevation = Float.MAX_VALUE }
                    .show()
        }
    }

    override fun startWelcome() {
        // Finishes this activity and those below it in the task, so Back from the welcome screen
        // does not return here.
        requireActivity().finishAffinity()
        startActivity(Intent(activity, WelcomeActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_LOGIN) {
            // Any result other than RESULT_OK, including cancel, is reported as a failed login.
            presenter.onLoginResult(resultCode == Activity.RESULT_OK)
        }
    }

    companion object {
        private const val REQUEST_LOGIN = 1
    }
}
