package com.mellevo.android.ui.main.events.event.register

/**
 * Arity 0 matches Function0; the bound presenter is the receiver, so invoke takes no arguments.
 */
class RegisterButtonClickFunction(
    private val presenter: RegisterFeature.Presenter
) : Function0<Unit> {
    override fun invoke() {
        presenter.onRegisterButtonClicked()
    }
}
