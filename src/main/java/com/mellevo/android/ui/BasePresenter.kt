/*
 * Presenter base on a main-thread scope; onViewWillBeDestroyed cancels the child jobs but not the
 * scope itself, so the scope can still launch.
 */
package com.mellevo.android.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

abstract class BasePresenter : Mvp.Presenter, CoroutineScope by MainScope() {

    //region Lifecycle
    override fun onResume() = Unit

    override fun onPause() = Unit

    override fun onViewWillBeDestroyed() = coroutineContext.cancelChildren()
    //endregion
}
