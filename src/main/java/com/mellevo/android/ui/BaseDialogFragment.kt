package com.mellevo.android.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment

/**
 * Takes care of the presenter lifecycle, and shows the dialog without a title bar
 */
abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Subclasses override this; the default presenter ignores every callback.
     */
    open val presenter: Mvp.Presenter = Mvp.Presenter.Empty


    // Remove the dialog title bar so only the custom layout is shown. The feature is requested
    // before the dialog gets its content view.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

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
