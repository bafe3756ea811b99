/*
 * Fragment showing the search form: a query field, a location field with a locate button, contract
 * chips and a show results button. It builds a FormView in code and wires each input to a
 * FormPresenter. The presenter is given this fragment as its view, so the FormFeature.View methods
 * below are how it updates the screen. Two layout listeners clear focus when the soft keyboard
 * hides and paint a circular background once the form is first sized. Getting a location is a
 * suspend flow: ensureLocationPermission loops through rationale, request and settings dialogs,
 * and then getDeviceLocation reads a position.
 */
package com.mellevo.android.ui.main.search.form

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.mellevo.android.R
import com.mellevo.android.extension.onTextChanged
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.model.Contract
import com.mellevo.android.model.Location
import com.mellevo.android.ui.BaseFragment
import com.mellevo.android.ui.common.LocationProvider
import com.mellevo.android.ui.common.view.wiz.WizChips
import com.mellevo.android.ui.main.city.CityCallback
import com.mellevo.android.ui.main.city.CityDialogFragment
import com.mellevo.android.ui.main.search.SearchFragment
import com.mellevo.android.ui.main.search.result.ResultFragment
import kotlin.math.max
import splitties.alertdialog.appcompat.coroutines.showAndAwait
import splitties.alertdialog.appcompat.messageResource
import splitties.permissions.PermissionRequestResult
import splitties.permissions.hasPermission
import splitties.permissions.openApplicationDetailsSettingsAndAwaitResumed
import splitties.permissions.requestPermission
import splitties.resources.color
import splitties.systemservices.inputMethodManager

/**
 * Also a CityCallback, so it can receive the city picked in the CityDialogFragment that
 * showLocationSelector adds as a child.
 */
class FormFragment : BaseFragment(), FormFeature.View, CityCallback {

    override lateinit var presenter: FormFeature.Presenter

    private lateinit var view : FormView

    override fun onCitySelected(city: Location) {
        presenter.onLocationSelected(city)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?) : View {

        view = FormView(requireContext())
        return view.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The presenter must be assigned before the method references below, because reading an
        // uninitialized lateinit property throws.
        presenter = FormPresenter(FormModel(), this)

        // Tapping empty space in the form hides the keyboard and takes focus away from the fields.
        this.view.root.setOnClickListener {
            clearFocus()
        }

        this.view.queryFieldInput.onTextChanged(presenter::onQueryInputChanged)
        this.view.locationFieldClickOverlay.safeOnClick(presenter::onLocationFieldClicked)

        this.view.locationIconButton.safeOnClick(presenter::onLocationButtonClicked)

        this.view.contractChips.listener = presenter::onSelectedContractsChanged

        this.view.showResultsButton.safeOnClick(presenter::onShowResultsButtonClicked)

        val root = this.view.root

        // Clear the fields' focus once the soft keyboard gets hidden.
        root.rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private var isKeyboardShown = false
            // The threshold is in dp and is scaled by density, so at density 2.75 the keyboard
            // counts as shown once more than 275 px of the window bottom is covered.
            private val estimatedSoftKeyboardHeight = 100
            private val density = root.resources.displayMetrics.density
            private val visibleRect = Rect()

            override fun onGlobalLayout() {
                root.rootView.getWindowVisibleDisplayFrame(visibleRect)
                val keyboardShown = root.rootView.bottom - visibleRect.bottom > estimatedSoftKeyboardHeight * density
                // Only acts on a change of state, so focus is cleared once when the keyboard hides
                // rather than on every layout pass.
                if (keyboardShown != isKeyboardShown) {
                    isKeyboardShown = keyboardShown
                    if (!keyboardShown) {
                        this@FormFragment.view.queryFieldInput.clearFocus()
                        this@FormFragment.view.locationFieldInput.clearFocus()
                    }
                }
            }
        })

        // Once sized, paint the search background with a circle reaching below the show results button.
        root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                                        oldRight: Int, oldBottom: Int) {
                // Removes itself on the first call, so the background is drawn once from the first
                // measured size and later size changes keep it.
                view.removeOnLayoutChangeListener(this)

                val rootWidth = root.measuredWidth.toFloat()
                val rootHeight = root.measuredHeight.toFloat()

                val buttonTopY = this@FormFragment.view.showResultsButton.top.toFloat()
                // A third of the larger side, for example 640 px on a 1080x1920 root.
                val initialRadius = max(rootWidth, rootHeight) * 0.333f

                (parentFragment as? SearchFragment)?.apply {
                    val centerX = rootWidth / 2f
                    // The center sits initialRadius above the top edge, so only the lower arc
                    // shows. Its bottom lands at buttonTopY plus 0.75 of the button height; with
                    // the button at 1400 px and 160 px tall, that is 1520 px, three quarters down
                    // the button.
                    val centerY = -initialRadius
                    val radius = this@FormFragment.view.showResultsButton.height * 0.75f + (initialRadius + buttonTopY)
                    val circleColor = this@FormFragment.context!!.color(R.color.wizParma)
                    val backgroundColor = this@FormFragment.context!!.color(R.color.backgroundGray)

                    val path = Path()
                    path.addCircle(centerX, centerY, radius, Path.Direction.CW)
                    // The shape's standard size equals the root size, so the path is drawn at
                    // scale 1 when the drawable fills the root.
                    val circle = ShapeDrawable(PathShape(path, rootWidth, rootHeight))
                    circle.intrinsicWidth = rootWidth.toInt()
                    circle.intrinsicHeight = rootHeight.toInt()
                    // SRC_IN fills the circle's pixels with the circle color, leaving the gray
                    // layer underneath visible outside it.
                    circle.setColorFilter(
                            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(circleColor, BlendModeCompat.SRC_IN))

                    this.view.root.background = LayerDrawable(arrayOf<Drawable>(ColorDrawable(backgroundColor), circle))
                }
            }
        })

        // Initial loading runs first and saved state is applied after it, so restored values
        // replace the defaults.
        presenter.onViewDidLoad()

        savedInstanceState?.let {
            presenter.onRestoreInstanceState(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        presenter.onSaveInstanceState(outState)
    }

    override fun setQueryInputText(text: String) {
        view.queryFieldInput.setText(text)
    }

    override fun setLocationInputText(text: String) {
        view.locationFieldInput.setText(text)
    }

    override fun setContracts(contracts: List<Pair<Contract, Boolean>>) {
        view.contractChips.setData(
                contracts.map { (contract, checked) ->
                    WizChips.Datum(contract.name, contract.id, checked = checked) })
    }

    override fun setContractsLoading() {
        // Shows one placeholder chip, marked fake, with loading text while the contracts are
        // fetched.
        view.contractChips.setData(listOf(WizChips.Datum(
                title = context!!.resources.getString(R.string.main_search_form_loading_contracts),
                fake = true)))
    }

    override fun setShowResultsButtonEnabled(enabled: Boolean) {
        view.showResultsButton.isEnabled = enabled
    }

    override fun setResultsCount(resultsCount: Int?) {
        // A null count or one above 999 shows the "all offers" label, 0 shows the "no offers"
        // label, and any other count uses the plural, for example 42 offers.
        view.showResultsButton.text = when {
            resultsCount == null ||
            resultsCount > 999 -> context!!.resources.getString(R.string.main_search_form_display_all_offers)
            resultsCount == 0  -> context!!.resources.getString(R.string.main_search_form_display_no_offers)
            else               -> context!!.resources.getQuantityString(
                                      R.plurals.main_search_form_display_offers, resultsCount, resultsCount)
        }
    }

    override fun setLocationLoading(loading: Boolean) {
        view.locationIconLoader.visibility = if (loading) View.VISIBLE else View.GONE
        view.locationIconButton.visibility = if (!loading) View.VISIBLE else View.GONE
        // The field cannot take focus while a location is being fetched, which stops typing during
        // the lookup.
        view.locationFieldInput.isFocusable = !loading
        view.locationFieldInput.isFocusableInTouchMode = !loading
    }

    override fun clearFocus() {
        // Hides the keyboard, then gives focus to the root so that neither field keeps it.
        inputMethodManager.hideSoftInputFromWindow(view.root.windowToken, 0)
        view.root.requestFocus()
    }

    override fun navigateToResult(query: String, location: Location?, contracts: List<Contract>,
            availableContracts: List<Contract>, results: Int) {

        (parentFragment as SearchFragment).apply {
            inputMethodManager.hideSoftInputFromWindow(view.root.windowToken, 0)

            resultFragment = ResultFragment().apply {
                // These keys are what ResultFragment finds in its arguments; the lists are copied
                // into ArrayLists for putParcelableArrayList.
                arguments = Bundle().apply {
                    putString("query", query)
                    putParcelable("location", location)
                    putParcelableArrayList("selectedContracts", ArrayList(contracts))
                    putParcelableArrayList("allContracts", ArrayList(availableContracts))
                    putInt("resultsCount", results)
                }
            }
            childFragmentManager.beginTransaction().apply {
                // The first two animations play going forward and the last two when the back stack
                // pops.
                setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                // The form is hidden, not removed, so its fields stay as they were for when the
                // user comes back.
                formFragment?.let { hide(it) }
                resultFragment?.let { add(view.containerId, it) }
            }.commitNow()
        }
    }

    override fun showLocationSelector() {
        val cityDialogFragment = CityDialogFragment.create()
        // commitNowAllowingStateLoss lets the dialog be added even after the state has been saved.
        childFragmentManager.beginTransaction()
                .add(cityDialogFragment, "CityDialogFragment")
                .commitNowAllowingStateLoss()
    }

    override fun showNetworkError() {
        AlertDialog.Builder(requireContext()).apply {
            messageResource = R.string.alert_error_network
            setPositiveButton(android.R.string.ok, null)
        }.create().show()
    }

    /**
     * Returns true once the permission is held and false when the user cancels a dialog. It loops
     * until one of these happens.
     */
    override suspend fun ensureLocationPermission() : Boolean {

        val activity = requireActivity()
        val parentFragmentManager = parentFragmentManager

        // Below Android 6.0 permissions are granted at install time, so there is nothing to
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        // Counts the requests made; after the first one, the rationale is shown before every
        // retry.
        var tryNum = 0

        while (true) {

            // Already granted.
            if (hasPermission(permission)) {
                return true
            }

            // Explain why the permission is needed before asking (again).
            if (tryNum > 0 || activity.shouldShowRequestPermissionRationale(permission)) {
                val rationaleDialogProceed = AlertDialog.Builder(requireContext()).apply {
                    messageResource = R.string.alert_location_rationale
                    setNegativeButton(android.R.string.cancel, null)
                    setPositiveButton(android.R.string.ok, null)
                }.create().showAndAwait(okValue = true, cancelValue = false, dismissValue = true)

                if (!rationaleDialogProceed) {
                    return false
                }
            }

            // Suspends until the system permission dialog returns, using the parent's fragment
            // manager and this fragment's lifecycle.
            val result = requestPermission(parentFragmentManager, lifecycle, permission)
            tryNum++

            // Got location permission.
            if (result == PermissionRequestResult.Granted) {
                return true
            }

            // Maybe open the settings page.
            if (result is PermissionRequestResult.Denied.DoNotAskAgain) {
                val dialogProceed = AlertDialog.Builder(requireContext()).apply {
                    messageResource = R.string.alert_location_settings
                    setNegativeButton(android.R.string.cancel, null)
                    setPositiveButton(android.R.string.ok, null)
                }.create().showAndAwait(okValue = true, cancelValue = false, dismissValue = false)

                if (dialogProceed) {
                    activity.openApplicationDetailsSettingsAndAwaitResumed(lifecycle)
                } else {
                    return false
                }
            }
        }
    }

    /**
     * The missing-permission lint check is suppressed. The permission comes from
     * ensureLocationPermission, so callers should run that first.
     */
    @SuppressLint("MissingPermission")
    override suspend fun getDeviceLocation() : Location.GeoLocation {
        // Calls LocationProvider's getCurrentLocation extension on the activity, passing the
        // presenter. Only latitude and longitude are copied into the returned GeoLocation.
        val location = with(LocationProvider) { activity!!.getCurrentLocation(presenter) }
        return Location.GeoLocation(location.latitude, location.longitude)
    }

    override fun showFailedToGetLocationAlert() {
        AlertDialog.Builder(requireContext()).apply {
            messageResource = R.string.alert_location_error
            setPositiveButton(android.R.string.ok, null)
        }.create().show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
