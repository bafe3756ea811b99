/*
 * Runs the onboarding signup form as the passive view of an onboarding presenter. onCreate builds
 * an OnboardingView and creates an OnboardingPresenter from optional email, password and profile
 * extras. It then sends every text change, focus loss, click, dialog result and checkbox change to
 * the presenter. The presenter answers through the set, show and snack methods, which fill fields,
 * show errors and open the city picker, the date picker or a loader modal. presenter and view are
 * lateinit and assigned only in onCreate, so any callback that runs before onCreate would throw.
 */
package com.mellevo.android.ui.onboarding

import android.app.Activity
import android.app.DatePickerDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.fragment.app.commitNow
import com.google.android.material.snackbar.Snackbar
import com.mellevo.android.R
import com.mellevo.android.extension.onTextChanged
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.model.Location
import com.mellevo.android.model.Profile
import com.mellevo.android.ui.BaseActivity
import com.mellevo.android.ui.common.view.loader.LoaderModalCallback
import com.mellevo.android.ui.common.view.loader.LoaderModalFragment
import com.mellevo.android.ui.common.viewmodel.FieldState
import com.mellevo.android.ui.main.city.CityCallback
import com.mellevo.android.ui.main.city.CityDialogFragment
import splitties.bundle.BundleSpec
import splitties.bundle.bundleOrNull
import splitties.bundle.withExtras
import splitties.resources.color

class OnboardingActivity : BaseActivity(),
  OnboardingFeature.View,
  DatePickerDialog.OnDateSetListener,
  CityCallback,
  LoaderModalCallback {

  /**
   * Every extra is nullable and read with bundleOrNull, so a missing key reaches the presenter as
   * a null connect value.
   */
  object ExtrasSpec : BundleSpec() {
    var email: String? by bundleOrNull()
    var password: String? by bundleOrNull()
    var profile: Profile? by bundleOrNull()
  }

  override fun finishSuccess() {
    setResult(Activity.RESULT_OK)
    finish()
  }

  override lateinit var presenter: OnboardingFeature.Presenter

  override fun onCitySelected(city: Location) {
    presenter.onCitySelected(city)
  }

  /**
   * DatePicker months run from 0 to 11, so inc turns them into 1 to 12 for the presenter, and
   * showDatePicker undoes this with dec. For example, a picked month index of 11 reaches the
   * presenter as 12.
   */
  override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) =
    presenter.onDateSelected(year, month.inc(), dayOfMonth)

  override fun onLoaderModalResult(result: LoaderModalCallback.Result) {
    presenter.onLoaderModalDismissed()
  }

  lateinit var view: OnboardingView

  override fun setBirthDateField(text: String) {
    view.birthDateFieldInput.setText(text)
  }

  override fun setBirthDateFieldState(state: FieldState) {
    // Only an ErrorFieldState yields a message. Any other state assigns null, which clears a shown
    // error. The other field-state setters follow the same rule.
    view.birthDateField.error = (state as? FieldState.ErrorFieldState)?.errorMsg(view.ctx)
  }

  override fun setCityField(text: String) {
    view.cityFieldInput.setText(text)
  }

  override fun setCityFieldState(state: FieldState) {
    view.cityField.error = (state as? FieldState.ErrorFieldState)?.errorMsg(view.ctx)
  }

  override fun setDisclaimerCheckState(error: Boolean) {
    // The checkbox has no error text, so an error is shown only by its tint: wizCoral on error and
    // wizParma otherwise.
    view.disclaimerCheckBox.buttonTintList = color(if (error) R.color.wizCoral else R.color.wizParma).let(ColorStateList::valueOf)
  }

  override fun setEmailField(text: String) {
    view.emailFieldInput.setText(text)
  }

  override fun setEmailFieldState(state: FieldState) {
    view.emailField.error = (state as? FieldState.ErrorFieldState)?.errorMsg(view.ctx)
  }

  override fun setEmailFieldVisible(visible: Boolean) {
    view.emailField.visibility = if (visible) View.VISIBLE else View.GONE
  }

  override fun setFirstNameField(text: String) {
    view.firstNameFieldInput.setText(text)
  }

  override fun setFirstNameFieldState(state: FieldState) {
    view.firstNameField.error = (state as? FieldState.ErrorFieldState)?.errorMsg(view.ctx)
  }

  override fun setLastNameField(text: String) {
    view.lastNameFieldInput.setText(text)
  }

  override fun setLastNameFieldState(state: FieldState) {
    view.lastNameField.error = (state as? FieldState.ErrorFieldState)?.errorMsg(view.ctx)
  }

  override fun setLoaderModalState(success: Boolean) {
    // The tag must match the one used in showLoaderModal. If no fragment has that tag, the call
    // does nothing. A fragment of another type under that tag would make the cast throw.
    supportFragmentManager.findFragmentByTag("LoaderModalFragment")
      ?.let { it as LoaderModalFragment }
      ?.transitionToEndState(success)
  }

  override fun showCityPicker() {
    // commitNow with allowStateLoss adds the dialog at once, even after the activity state has
    // been saved, instead of throwing.
    supportFragmentManager.commitNow(allowStateLoss = true) {
      CityDialogFragment.create().let { add(it, "CityDialogFragment") }
    }
  }

  override fun showDatePicker(year: Int, month: Int, dayOfMonth: Int) {
    // The presenter's 1-based month is turned back into the picker's 0-based month. For example, 3
    // opens the picker at index 2.
    DatePickerDialog(this, this, year, month.dec(), dayOfMonth).show()
  }

  override fun showLoaderModal() {
    supportFragmentManager.commitNow(allowStateLoss = true) {
      // The loaded state gets only a title, because its text and button resources are null.
      LoaderModalFragment.create(
          loadingTitleRes = R.string.onboarding_modal_loading_title,
          loadingTextRes = R.string.onboarding_modal_loading_message,
          loadedTitleRes = R.string.onboarding_modal_sent_title,
          loadedTextRes = null,
          loadedButtonRes = null,
          errorTitleRes = R.string.onboarding_modal_error_title,
          errorTextRes = R.string.onboarding_modal_error_message
      ).let { add(it, "LoaderModalFragment") }
    }
  }

  override fun snackInvalidForm() {
    val contentView = findViewById<View>(android.R.id.content)
    contentView
      .context
      .resources
      .getText(R.string.global_snack_invalid_form)
      .let { Snackbar.make(contentView, it, Snackbar.LENGTH_LONG) }
      .apply { view.elevation = Float.MAX_VALUE }
      .show()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    view = OnboardingView(this)
    setContentView(view.root)

    // withExtras reads the ExtrasSpec properties from the intent extras inside this block only.
    presenter = withExtras(ExtrasSpec) {
      OnboardingPresenter(
          model = OnboardingModel(),
          view = this@OnboardingActivity,
          connectEmail = email,
          connectPassword = password,
          connectProfile = profile
      )
    }

    view.emailFieldInput.onTextChanged { presenter.onEmailInputTextChanged(it) }
    // Only losing focus is reported. Gaining focus returns Unit and does nothing.
    view.emailFieldInput.setOnFocusChangeListener { _, focused -> if (focused) Unit else presenter.onEmailInputUnfocused() }

    view.firstNameFieldInput.onTextChanged { presenter.onFirstNameInputTextChanged(it) }
    view.firstNameFieldInput.setOnFocusChangeListener { _, focused -> if (focused) Unit else presenter.onFirstNameInputUnfocused() }

    view.lastNameFieldInput.onTextChanged { presenter.onLastNameInputTextChanged(it) }
    view.lastNameFieldInput.setOnFocusChangeListener { _, focused -> if (focused) Unit else presenter.onLastNameInputUnfocused() }

    view.birthDateFieldClickOverlay.safeOnClick { presenter.onBirthDateFieldOverlayClicked() }

    view.cityFieldClickOverlay.safeOnClick { presenter.onCityFieldOverlayClicked() }

    view.disclaimerCheckBox.setOnCheckedChangeListener { _, checked -> presenter.onDisclaimerCheckStateChanged(checked) }

    view.completeSignupButton.safeOnClick { presenter.onCompleteSignupButtonClicked() }

    // This call comes last, so the view and all listeners are in place when the presenter pushes
    // its first state.
    presenter.onViewDidLoad()
  }
}
