/*
 * Drives an onboarding form by keeping each field's current value in its own properties, pushing a
 * validity state to the view for each field, and on submit either creating an account or updating
 * the connected profile. The view feeds values in through the text-change and picker callbacks.
 * Fields are checked one at a time when they lose focus or a pick is made, and all together on
 * submit. onViewDidLoad prefills from the connected profile. The submit coroutine sets
 * onboardingCompleted, and onLoaderModalDismissed reads it to decide whether to finish.
 */
package com.mellevo.android.ui.onboarding

import android.util.Patterns
import com.mellevo.android.extension.isCancellation
import com.mellevo.android.extension.withMinimumDuration
import com.mellevo.android.model.Location
import com.mellevo.android.model.Profile
import com.mellevo.android.ui.BasePresenter
import com.mellevo.android.ui.common.viewmodel.FieldState
import com.mellevo.kommon.log.Level
import com.mellevo.kommon.log.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class OnboardingPresenter(
    private val model: OnboardingFeature.Model,
    private val view: OnboardingFeature.View,
    connectEmail: String?,
    private val connectPassword: String?,
    private val connectProfile: Profile?
) : BasePresenter(), OnboardingFeature.Presenter {

    private val log: Log = Log(this)

    /**
     * A non-null password selects the signup path. Otherwise the connected profile is updated, and
     * in that case the email field is made visible in onViewDidLoad.
     */
    private val isEmailSignup = connectPassword != null

    /**
     * The birth date counts as filled only when all three parts are non-null. The month is
     * 1-based, as LocalDate.of and ZonedDateTime.monthValue use it.
     */
    private var birthDateYear: Int? = null
    private var birthDateMonth: Int? = null
    private var birthDateDayOfMonth: Int? = null
    private var city: Location? = null
    private var email: String = connectEmail.orEmpty()
    private var firstName: String = ""
    private var lastName: String = ""
    private var disclaimer: Boolean = false
    private var onboardingCompleted = false
    /**
     * Lets the first failed submit show only the per-field states. Every later failed submit also
     * shows a snackbar, because nothing sets this back to true.
     */
    private var firstAttempt = true

    private fun checkBirthDate(): Boolean {
        val (fieldState, isValid) = when {
            birthDateYear != null && birthDateMonth != null && birthDateDayOfMonth != null -> FieldState.ValidFieldState to true
            else -> FieldState.EmptyRequiredFieldState to false
        }
        view.setBirthDateFieldState(fieldState)
        return isValid
    }

    private fun checkCity(): Boolean {
        val (fieldState, isValid) = when {
            city == null -> FieldState.EmptyRequiredFieldState to false
            else -> FieldState.ValidFieldState to true
        }
        view.setCityFieldState(fieldState)
        return isValid
    }

    private fun checkEmail(): Boolean {
        val (fieldState, isValid) = when {
            email.isBlank() -> FieldState.EmptyRequiredFieldState to false
            // A non-blank value that fails Android's EMAIL_ADDRESS pattern gets the invalid-email
            // state rather than the empty-required one.
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> FieldState.InvalidEmailFieldState to false
            else -> FieldState.ValidFieldState to true
        }
        view.setEmailFieldState(fieldState)
        return isValid
    }

    private fun checkFirstName(): Boolean {
        val (fieldState, isValid) = when {
            firstName.isBlank() -> FieldState.EmptyRequiredFieldState to false
            else -> FieldState.ValidFieldState to true
        }
        view.setFirstNameFieldState(fieldState)
        return isValid
    }

    private fun checkLastName(): Boolean {
        val (fieldState, isValid) = when {
            lastName.isBlank() -> FieldState.EmptyRequiredFieldState to false
            else -> FieldState.ValidFieldState to true
        }
        view.setLastNameFieldState(fieldState)
        return isValid
    }

    override fun onBirthDateFieldOverlayClicked() {
        // The picker opens on the same day eighteen years before the current time.
        val defaultToAdultYear = ZonedDateTime.now().plusYears(-18L)
        view.showDatePicker(defaultToAdultYear.year, defaultToAdultYear.monthValue, defaultToAdultYear.dayOfMonth)
    }

    override fun onCityFieldOverlayClicked() {
        view.showCityPicker()
    }

    override fun onCitySelected(city: Location) {
        this.city = city
        view.setCityField(city.longDisplayName)
        checkCity()
    }

    override fun onCompleteSignupButtonClicked() {
        // listOf evaluates every check before all() runs, so each field gets its state even when
        // an earlier one fails. Chaining with && would stop at the first failure. The disclaimer
        // passes its negation to the view, as onDisclaimerCheckStateChanged does.
        val isFormValid = listOf(
                checkEmail(),
                checkFirstName(),
                checkLastName(),
                checkBirthDate(),
                checkCity(),
                disclaimer.also { view.setDisclaimerCheckState(!it) }
        ).all { it }

        if (!isFormValid) {
            if (firstAttempt.not()) {
                view.snackInvalidForm()
            } else {
                firstAttempt = false
            }
            return
        }
        if (isEmailSignup) {
            view.showLoaderModal()
            // Errors other than cancellation are logged and reported to the modal as a failure.
            // onboardingCompleted then stays false, so dismissing the modal leaves the user on the
            // form.
            launch(CoroutineExceptionHandler { _, throwable ->
                if (throwable.isCancellation.not()) {
                    log.logger.log(Level.ERROR, "Failed to signup", throwable)
                    view.setLoaderModalState(false)
                }
            }) {
                delay(500)
                withMinimumDuration(1000L) {
                    // The birth date and city !! rely on checkBirthDate and checkCity having
                    // passed above, and connectPassword is non-null because isEmailSignup is true.
                    // updateProfile uses the id of the profile that signup returns, so it must run
                    // after signup.
                    val profile = model.signup(
                            firstName, lastName,
                            birthDateYear!!, birthDateMonth!!, birthDateDayOfMonth!!,
                            city!!, email, connectPassword!!
                    )
                    model.updateProfile(profile.id, city!!)
                    model.notifyUserChanged(profile)
                    model.syncBookmarks()
                }
                // Reached only when every call in the block returned without throwing.
                onboardingCompleted = true
                view.setLoaderModalState(true)
            }
        } else {
            view.showLoaderModal()
            launch(CoroutineExceptionHandler { _, throwable ->
                if (throwable.isCancellation.not()) {
                    log.logger.log(Level.ERROR, "Failed to update profile", throwable)
                    view.setLoaderModalState(false)
                }
            }) {
                delay(500)
                withMinimumDuration(1000) {
                    // This path requires a non-null connectProfile whenever no password was given.
                    // Nothing in this class checks that before the !!.
                    model.updateProfile(connectProfile!!.id, email,
                            firstName, lastName,
                            birthDateYear!!, birthDateMonth!!, birthDateDayOfMonth!!,
                            city!!)
                    model.syncBookmarks()
                }
                onboardingCompleted = true
                view.setLoaderModalState(true)
            }
        }
    }

    override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        birthDateYear = year
        birthDateMonth = month
        birthDateDayOfMonth = dayOfMonth
        setBirthDate()
        checkBirthDate()
    }

    override fun onDisclaimerCheckStateChanged(checked: Boolean) {
        disclaimer = checked
        // Changing the checkbox updates its state at once, while the text fields wait for unfocus
        // or submit.
        view.setDisclaimerCheckState(!checked)
    }

    override fun onEmailInputTextChanged(text: String) {
        // Only stores the text. Validation runs on unfocus or submit.
        email = text
    }

    override fun onEmailInputUnfocused() {
        checkEmail()
    }

    override fun onFirstNameInputTextChanged(text: String) {
        firstName = text
    }

    override fun onFirstNameInputUnfocused() {
        checkFirstName()
    }

    override fun onLastNameInputTextChanged(text: String) {
        lastName = text
    }

    override fun onLastNameInputUnfocused() {
        checkLastName()
    }

    override fun onLoaderModalDismissed() {
        // Without a completed run, dismissing the modal leaves the form open so it can be
        // corrected and submitted again.
        if (onboardingCompleted) {
            view.finishSuccess()
        }
    }

    override fun onViewDidLoad() {
        model.notifyScreenView()

        // Each non-null profile value replaces the current one. A null keeps the prior value,
        // which for email is the constructor argument or an empty string.
        connectProfile?.let {
            email = it.email ?: email
            firstName = it.firstName ?: firstName
            lastName = it.lastName ?: lastName
            birthDateYear = it.birthDateYear ?: birthDateYear
            birthDateMonth = it.birthDateMonth ?: birthDateMonth
            birthDateDayOfMonth = it.birthDateDayOfMonth ?: birthDateDayOfMonth
            city = it.location ?: city
        }

        view.setEmailField(email)
        view.setFirstNameField(firstName)
        view.setLastNameField(lastName)
        setBirthDate()
        // With no city, the field is cleared to an empty string.
        view.setCityField(city?.longDisplayName ?: "")
        view.setEmailFieldVisible(!isEmailSignup)
    }

    private fun setBirthDate() {
        if (birthDateYear != null && birthDateMonth != null && birthDateDayOfMonth != null) {
            // Formats with the device locale's short date style. LocalDate.of throws on an
            // impossible day-month combination, so the stored parts must form a real date.
            view.setBirthDateField(
                    DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(
                            LocalDate.of(birthDateYear!!, birthDateMonth!!, birthDateDayOfMonth!!)
                    )
            )
        } else {
            view.setBirthDateField("")
        }
    }
}
