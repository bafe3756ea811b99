/*
 * Main-screen fragment whose only override, view teardown, just calls the parent.
 */
package com.mellevo.android.ui.main.advices

import com.mellevo.android.ui.main.MainActivityFragment

class AdvicesFragment : MainActivityFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
