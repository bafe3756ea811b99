/*
 * Forwards pause, resume and destroy from the activity to its presenter. Pause and destroy reach
 * the presenter before the platform callback, and resume reaches it after, so the presenter always
 * acts on a view that is already resumed and not yet paused.
 */
package com.mellevo.android.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Takes care of the presenter lifecycle
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Subclasses override this; the default presenter ignores every callback.
     */
    open val presenter: Mvp.Presenter = Mvp.Presenter.Empty

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // The presenter cancels its work before the activity is torn down.
        presenter.onViewWillBeDestroyed()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }
}
