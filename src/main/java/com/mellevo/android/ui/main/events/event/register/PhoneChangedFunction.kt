package com.mellevo.android.ui.main.events.event.register

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection

/**
 * Arity 1 matches Function1<String, Unit>; each text change goes to the bound presenter.
 */
class PhoneChangedFunction(
    presenter: RegisterFeature.Presenter
) : FunctionReference(
    /* arity                        = */ 1,
    /* receiver                     = */ presenter
), Function1<String, Unit> {
    override fun invoke(text: String) {
        (receiver as RegisterFeature.Presenter).onPhoneInputTextChanged(text)
    }
    override val name: String get() = "onPhoneInputTextChanged"
    override fun getOwner() = Reflection.getOrCreateKotlinClass(RegisterFeature.Presenter::class.java)
    /**
     * JVM descriptor: one String parameter, void return; keep in step with name.
     */
    override fun getSignature() = "onPhoneInputTextChanged(Ljava/lang/String;)V"
}
