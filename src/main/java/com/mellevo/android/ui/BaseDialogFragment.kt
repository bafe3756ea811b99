package com.mellevo.android.ui

import androidx.fragment.app.DialogFragment

/**
 * Takes care of the presenter lifecycle
 */
abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Subclasses override this; the default presenter ignores every callback.
     */
    open val presenter: Mvp.Presenter = Mvp.Presenter.Empty


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The presenter cancels its work before the dialog is torn down.
        presenter.onViewWillBeDestroyed()
        super.onDestroy()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

}
