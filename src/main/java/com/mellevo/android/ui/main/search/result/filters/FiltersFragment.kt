/*
 * Hosts the filters dialog. It reads the current query, location, radius, contracts and result
 * count from its arguments, builds a presenter around them, and wires the view's inputs to
 * presenter callbacks. The presenter then calls back through the View methods to fill fields,
 * chips and the results button. The final filters go to the parent result fragment's presenter
 * before the dialog dismisses itself.
 */
package com.mellevo.android.ui.main.search.result.filters

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.mellevo.android.R
import com.mellevo.android.extension.onTextChanged
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.extension.setText
import com.mellevo.android.model.Contract
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BaseDialogFragment
import com.mellevo.android.ui.common.view.wiz.WizChips
import com.mellevo.android.ui.main.city.CityCallback
import com.mellevo.android.ui.main.city.CityDialogFragment
import com.mellevo.android.ui.main.search.result.ResultFragment
import splitties.alertdialog.appcompat.messageResource

class FiltersFragment : BaseDialogFragment(), FiltersFeature.View, CityCallback {

	override lateinit var presenter: FiltersFeature.Presenter

	//region Views
	private lateinit var view: FiltersView
	//endregion

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = FiltersView(requireContext()).also {
		this.view = it
	}.root

	override fun onStart() {
		super.onStart()

		// Runs in onStart because the dialog window exists by then. The transparent background
		// removes the default window backdrop, and the layout spans the full screen width with
		// content height.
		requireDialog().window!!.apply {
			setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			setLayout(MATCH_PARENT, WRAP_CONTENT)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		val query = arguments!!.getString(ARG_QUERY)!!
		val location = arguments!!.getParcelable<Location>(ARG_LOCATION)
		// A stored radius of -1 (or any non-positive value) means no radius
		val radius = arguments!!.getInt(ARG_RADIUS, -1).takeIf { it > 0 }
		val selectedContracts = arguments!!.getParcelableArrayList<Contract>(ARG_SELECTED_CONTRACTS)!!.toList()
		val allContracts = arguments!!.getParcelableArrayList<Contract>(ARG_ALL_CONTRACTS)!!.toList()
		val resultsCount = arguments!!.getInt(ARG_RESULTS_COUNT)

		// The presenter is assigned here, after the arguments are parsed. The bound references
		// below read this lateinit when they are created, so they must come after this assignment
		// or they throw.
		presenter = FiltersPresenter(
			FiltersModel(),
			this,
			query,
			location,
			radius,
			selectedContracts,
			allContracts,
			resultsCount
		)

		this.view.queryFieldInput.onTextChanged(presenter::onQueryInputChanged)
		this.view.locationFieldClickOverlay.safeOnClick(presenter::onLocationFieldClicked)
		this.view.contractChips.listener = presenter::onSelectedContractsChanged
		this.view.showResultsButton.safeOnClick(presenter::onShowResultsButtonClicked)
		this.view.onRadiusChanged = presenter::onRadiusChanged

		// The radius controls appear up front only when a location was passed in; otherwise
		// setLocation reveals them once a non-empty location name arrives.
		if (location != null) {
			this.view.radiusSeekBarLabel.isVisible = true
			this.view.radiusSeekBar.isVisible = true
			this.view.setDisplayedRadius(radius)
		}

		presenter.onViewDidLoad()
	}

	/**
	 * The parent fragment must be a ResultFragment, or the cast throws.
	 */
	override fun sendResultToParent(
		query: String,
		location: Location?,
		radius: Int?,
		selectedContracts: List<Contract>,
		resultsCount: Int
	) {
		(parentFragment as ResultFragment).presenter.onFiltersDialogResult(
			query,
			location,
			radius,
			selectedContracts,
			resultsCount
		)
		// Dismissal tolerates state loss, so the dialog still closes if the host's state has
		// already been saved.
		dismissAllowingStateLoss()
	}

	override fun showNetworkError() {
		AlertDialog.Builder(requireContext())
			.apply {
				messageResource = R.string.alert_error_network
				setPositiveButton(android.R.string.ok, null)
			}
			.create()
			.show()
	}

	override fun setQuery(query: String) {
		view.queryField.setText(query)
	}

	override fun setLocation(location: String, radius: Int?) {
		view.locationField.setText(location)
		if (location.isNotEmpty()) {
			view.radiusSeekBarLabel.isVisible = true
			view.radiusSeekBar.isVisible = true
			view.setDisplayedRadius(radius)
		}
	}

	override fun onCitySelected(city: Location) {
		presenter.onLocationSelected(city)
	}

	/**
	 * The city picker is committed synchronously into this fragment's child manager. This fragment
	 * implements CityCallback, and its onCitySelected forwards the chosen city to the presenter.
	 */
	override fun showLocationSelector() {
		childFragmentManager.beginTransaction()
			.add(CityDialogFragment.create(), "CityDialogFragment")
			.commitNowAllowingStateLoss()
	}

	override fun setContracts(contracts: List<Pair<Contract, Boolean>>) {
		// Each chip carries the contract's name, its id and the selected flag from the pair.
		view.contractChips.setData(contracts.map { WizChips.Datum(it.first.name, it.first.id, it.second) })
	}

	override fun setResultsCount(resultsCount: Int) {
		// Counts above 999 show a generic all-offers label. Otherwise the plural resource picks
		// its form by count; for example, 12 selects the plural form with 12 substituted.
		view.showResultsButton.text = if (resultsCount > 999) {
			context!!.resources.getString(R.string.main_search_form_display_all_offers)
		} else {
			context!!.resources.getQuantityString(R.plurals.main_search_form_display_offers, resultsCount, resultsCount)
		}
	}

	override fun setShowResultsButtonEnabled(enabled: Boolean) {
		view.showResultsButton.isEnabled = enabled
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	companion object {
		const val ARG_QUERY = "query"
		const val ARG_LOCATION = "location"
		const val ARG_RADIUS = "radius"
		const val ARG_SELECTED_CONTRACTS = "selectedContracts"
		const val ARG_ALL_CONTRACTS = "allContracts"
		const val ARG_RESULTS_COUNT = "resultsCount"
	}
}
