package com.mellevo.android.ui.main.events.event.register

/**
 * Arity 0 matches Function0; the presenter is held, so invoke takes no arguments.
 */
class RegisterButtonClickFunction(
    private val presenter: RegisterFeature.Presenter
) : Function0<Unit> {
    override fun invoke() {
        presenter.onRegisterButtonClicked()
    }
}
