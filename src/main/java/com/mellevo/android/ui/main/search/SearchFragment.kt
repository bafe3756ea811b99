/*
 * Hosts the search form and its results as child fragments inside a container view. The form is
 * added once, and the results screen is removed when returning to the form. Tab selection goes to
 * whichever child is linked, and back from results returns to the form. The container id is saved
 * across recreation so restored children land in the same container.
 */
package com.mellevo.android.ui.main.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mellevo.android.R
import com.mellevo.android.ui.main.MainActivityFragment
import com.mellevo.android.ui.main.search.form.FormFragment
import com.mellevo.android.ui.main.search.result.ResultFragment

class SearchFragment : MainActivityFragment() {

    internal lateinit var view: SearchView

    internal var formFragment: FormFragment? = null
    internal var resultFragment: ResultFragment? = null

    override fun onSelected() {
        val resultFragment = resultFragment
        if (resultFragment != null) {
            // Results take priority, so the form presenter is told only when no results screen is
            // linked.
            resultFragment.presenter.onSelected()
        } else {
            formFragment?.presenter?.onSelected()
        }
    }

    override fun onReselected() {
        resultFragment?.scrollToTop()
    }

    fun navigateToForm() {
        childFragmentManager.beginTransaction().apply {
          setCustomAnimations(
              R.anim.slide_in_left,
              R.anim.slide_out_right,
              R.anim.slide_in_right,
              R.anim.slide_out_left
          )

          formFragment?.let {
              it.setShowResultsButtonEnabled(true)
              // show() makes the form visible, with its results button enabled.
              show(it)
          }
          resultFragment?.let { remove(it) }

          // commitNow runs synchronously, so the swap is done before resultFragment is cleared
          // below. After that, back and selection target the form.
          commitNow()
        }
        resultFragment = null
    }

    override fun onBackPressed(): Boolean {
        if (resultFragment != null) {
            navigateToForm()
            return true
        } else {
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view = SearchView(requireContext(), savedInstanceState?.getInt(SAVED_CONTAINER_ID))
        return view.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SAVED_CONTAINER_ID, view.containerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the restored form and results are linked again instead of adding a form.
        formFragment = childFragmentManager.fragments.filterIsInstance<FormFragment>().firstOrNull()
        resultFragment = childFragmentManager.fragments.filterIsInstance<ResultFragment>().firstOrNull()
        if (formFragment != null) return
        childFragmentManager.beginTransaction().apply {
            val fragment = FormFragment()
            formFragment = fragment
            // The qualified view is the SearchView property that holds containerId. The plain name
            // is the root View parameter that shadows it.
            add(this@SearchFragment.view.containerId, fragment)
            commitNow()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private companion object {
        private const val SAVED_CONTAINER_ID = "containerId"
    }
}
