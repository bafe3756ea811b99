package com.mellevo.android.ui.main.events.event.register

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection

/**
 * Arity 0 matches Function0; the bound presenter is the receiver, so invoke takes no arguments.
 */
class RegisterButtonClickFunction(
    presenter: RegisterFeature.Presenter
) : FunctionReference(
    /* arity                        = */ 0,
    /* receiver                     = */ presenter
), Function0<Unit> {
    override fun invoke() {
        (receiver as RegisterFeature.Presenter).onRegisterButtonClicked()
    }
    override val name: String get() = "onRegisterButtonClicked"
    override fun getOwner() = Reflection.getOrCreateKotlinClass(RegisterFeature.Presenter::class.java)
    /**
     * JVM descriptor: no parameters, void return; keep in step with name.
     */
    override fun getSignature() = "onRegisterButtonClicked()V"
}
