/*
 * Bottom sheet base that applies the transparent sheet theme and forwards lifecycle events to an
 * overridable presenter, which defaults to an empty one. Pause is reported before the superclass
 * call and resume after it.
 */
package com.mellevo.android.ui

import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mellevo.android.R

/**
 * Takes care of the presenter lifecycle
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {
    open val presenter: Mvp.Presenter = Mvp.Presenter.Empty
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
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
