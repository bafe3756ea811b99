/*
 * A one-argument function that hands each text it receives to the presenter's first-name handler.
 */
package com.mellevo.android.ui.main.events.event.register

class FirstNameChangedFunction(
    private val presenter: RegisterFeature.Presenter
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        presenter.onFirstNameInputTextChanged(text)
    }
}
