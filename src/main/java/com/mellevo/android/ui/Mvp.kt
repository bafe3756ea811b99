/*
 * Declares the model and presenter contracts used by the ui base classes; presenters are coroutine
 * scopes that receive view lifecycle callbacks.
 */
package com.mellevo.android.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.koin.core.KoinComponent

interface Mvp {

    interface Model : KoinComponent {
        fun notifyScreenView(screenName: String)

        fun notifyScreenView()
    }

    interface Presenter : CoroutineScope {
        fun onViewDidLoad()
        fun onResume()
        fun onPause()
        fun onViewWillBeDestroyed()

        /**
         * No-op presenter that the base fragments use until a subclass overrides presenter.
         */
        object Empty : Presenter, CoroutineScope by MainScope() {
            override fun onViewDidLoad() = Unit
            override fun onResume() = Unit
            override fun onPause() = Unit
            override fun onViewWillBeDestroyed() = Unit
        }
    }
}
