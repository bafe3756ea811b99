/*
 * Runs a city search dialog. Text typed in the field goes to the presenter, which fills the list
 * through setCities. A tapped row goes back through the presenter to sendResultToParent, which
 * hands the city to a parent fragment implementing CityCallback, or else the activity, and then
 * closes the dialog. The typed query is saved across recreation and replayed.
 */
package com.mellevo.android.ui.main.city

import android.os.Bundle

import com.mellevo.android.R
import com.mellevo.android.extension.onTextChanged
import com.mellevo.android.model.Location
import com.mellevo.android.ui.common.view.field.KeyboardSafeFieldDialogFragment

class CityDialogFragment : KeyboardSafeFieldDialogFragment(), CityFeature.View {

    override lateinit var presenter: CityFeature.Presenter

    lateinit var adapter: CityAdapter

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentQuery", view.textFieldInput.text?.toString())
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter must exist before the adapter below takes a reference to
        // presenter::onCityClicked.
        presenter = CityPresenter(CityModel(), this)

        val query = savedInstanceState?.getString("currentQuery")
        this.view.textField.hint = context!!.resources.getString(R.string.main_city_hint)

        adapter = CityAdapter(presenter::onCityClicked)
        this.view.suggestionsView.adapter = adapter

        // The listener is attached only afterwards, so setText does not trigger a search, and the
        // explicit call runs it once.
        if (query != null) {
            this.view.textFieldInput.setText(query)
            presenter.onFieldChanged(query)
        }
        this.view.textFieldInput.onTextChanged(presenter::onFieldChanged)

        presenter.onViewDidLoad()
    }


    override fun sendResultToParent(city: Location) {
        (parentFragment as? CityCallback ?: activity as? CityCallback)?.onCitySelected(city)
        dismissAllowingStateLoss()
    }

    override fun setCities(cities: List<Location>) {
        adapter.cities = cities
        adapter.notifyDataSetChanged()
        // Returns to the first row of the new results; nothing happens while the adapter is
        // detached.
        adapter.recyclerView?.scrollToPosition(0)
    }

    companion object {
        fun create(theme: Int = R.style.Mellevo): CityDialogFragment {
            return CityDialogFragment().also {
                it.arguments = Bundle().apply { putInt("theme", theme) }
            }
        }
    }
}
