/*
 * Base class for the main tab fragments: MainActivity calls the empty onSelected and onReselected
 * hooks, and onBackPressed returns false unless a subclass handles back itself.
 */
package com.mellevo.android.ui.main

import com.mellevo.android.ui.BaseFragment

abstract class MainActivityFragment : BaseFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun onSelected() {
    }

    open fun onReselected() {
    }

    open fun onBackPressed(): Boolean {
        return false
    }

}
