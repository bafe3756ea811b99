/*
 * Declares the contracts of a three-part onboarding screen. Model exposes suspend calls for
 * sign-up and profile updates, plus a plain call for bookmark sync. Presenter exposes one handler
 * per form event: a field tap, a picker result, a text change, a focus loss, a checkbox change,
 * the submit button or the loader modal being dismissed. View exposes setters for each field's
 * text and FieldState, toggles for email visibility and the loader modal, and calls that open the
 * pickers or report an invalid form.
 */
package com.mellevo.android.ui.onboarding

import com.mellevo.android.model.Location
import com.mellevo.android.model.Profile
import com.mellevo.android.ui.Mvp
import com.mellevo.android.ui.common.viewmodel.FieldState

interface OnboardingFeature {
    interface Model : Mvp.Model {
        suspend fun notifyUserChanged(profile: Profile)

        /**
         * Returns the Profile that exists once the account is created; OnboardingModel builds the
         * birth date from the three separate integer parts.
         */
        suspend fun signup(
            firstName: String,
            lastName: String,
            birthDateYear: Int,
            birthDateMonth: Int,
            birthDateDayOfMonth: Int,
            city: Location,
            email: String,
            password: String
        ): Profile

        /**
         * The two updateProfile overloads differ in scope: this one takes only the city, the next
         * one the whole form including email and birth date.
         */
        suspend fun updateProfile(
            profileId: String,
            city: Location
        )

        suspend fun updateProfile(
            profileId: String,
            email: String,
            firstName: String,
            lastName: String,
            birthDateYear: Int,
            birthDateMonth: Int,
            birthDateDayOfMonth: Int,
            city: Location
        )

        /**
         * Not suspending, unlike the other Model calls, so it can be invoked outside a coroutine.
         */
        fun syncBookmarks()
    }

    interface Presenter : Mvp.Presenter {
        fun onBirthDateFieldOverlayClicked()

        fun onCityFieldOverlayClicked()

        fun onCitySelected(city: Location)

        fun onCompleteSignupButtonClicked()

        fun onDateSelected(
            year: Int,
            month: Int,
            dayOfMonth: Int
        )

        fun onDisclaimerCheckStateChanged(checked: Boolean)

        fun onEmailInputTextChanged(text: String)

        fun onEmailInputUnfocused()

        fun onFirstNameInputTextChanged(text: String)

        fun onFirstNameInputUnfocused()

        fun onLastNameInputTextChanged(text: String)

        fun onLastNameInputUnfocused()

        fun onLoaderModalDismissed()
    }

    /**
     * Unlike Model and Presenter, View does not extend an Mvp type.
     */
    interface View {
        fun finishSuccess()

        fun setBirthDateField(text: String)

        fun setBirthDateFieldState(state: FieldState)

        fun setCityField(text: String)

        fun setCityFieldState(state: FieldState)

        fun setDisclaimerCheckState(error: Boolean)

        fun setEmailField(text: String)

        fun setEmailFieldState(state: FieldState)

        fun setEmailFieldVisible(visible: Boolean)

        fun setFirstNameField(text: String)

        fun setFirstNameFieldState(state: FieldState)

        fun setLastNameField(text: String)

        fun setLastNameFieldState(state: FieldState)

        fun setLoaderModalState(success: Boolean)

        fun showCityPicker()

        /**
         * The three integers give the date the picker opens on, in the same year, month and
         * day-of-month form that onDateSelected receives back.
         */
        fun showDatePicker(
            year: Int,
            month: Int,
            dayOfMonth: Int
        )

        fun showLoaderModal()

        fun snackInvalidForm()
    }
}
