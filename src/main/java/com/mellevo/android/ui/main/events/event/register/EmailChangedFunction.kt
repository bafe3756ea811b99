package com.mellevo.android.ui.main.events.event.register

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection

/**
 * Arity 1 matches Function1<String, Unit>; each text change goes to the bound presenter.
 */
class EmailChangedFunction(
    presenter: RegisterFeature.Presenter
) : FunctionReference(
    /* arity                        = */ 1,
    /* receiver                     = */ presenter
), Function1<String, Unit> {
    override fun invoke(text: String) {
        (receiver as RegisterFeature.Presenter).onEmailInputTextChanged(text)
    }
    override val name: String get() = "onEmailInputTextChanged"
    override fun getOwner() = Reflection.getOrCreateKotlinClass(RegisterFeature.Presenter::class.java)
    /**
     * JVM descriptor: one String parameter, void return; keep in step with name.
     */
    override fun getSignature() = "onEmailInputTextChanged(Ljava/lang/String;)V"
}
