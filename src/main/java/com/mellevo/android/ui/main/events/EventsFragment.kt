/*
 * Shows a paged list of events around a chosen location and serves as the view half of an events
 * presenter. The presenter calls back into it. onCreateView must run first because it builds
 * EventsView, and onViewCreated then creates the presenter and wires up the clicks. The presenter
 * pushes results through setSearchResults, setIncomingEvents, appendSearchResults and setLoading.
 * Each of these rebuilds the adapter's item list of titles, events, an empty marker and a trailing
 * loader, then redraws the whole list. Scrolling does two things at once: it restyles the header
 * and checks whether to ask for the next page.
 */
package com.mellevo.android.ui.main.events

import android.Manifest
import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellevo.android.R
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.model.Event
import com.mellevo.android.model.Location
import com.mellevo.android.ui.common.LocationProvider
import com.mellevo.android.ui.main.MainActivityFragment
import com.mellevo.android.ui.main.city.CityCallback
import com.mellevo.android.ui.main.city.CityDialogFragment
import com.mellevo.android.ui.main.events.event.EventActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import splitties.alertdialog.appcompat.alertDialog
import splitties.alertdialog.appcompat.coroutines.showAndAwait
import splitties.bundle.putExtras
import splitties.permissions.PermissionRequestResult
import splitties.permissions.hasPermission
import splitties.permissions.openApplicationDetailsSettingsAndAwaitResumed
import splitties.permissions.requestPermission
import splitties.resources.color
import kotlin.math.min

class EventsFragment : MainActivityFragment(), EventsFeature.View, CityCallback
{
    // Assigned in onViewCreated, so any presenter call before that point throws.
    override      lateinit var presenter : EventsFeature.Presenter
    private lateinit var          view : EventsView

    // Holds the last value passed to setLoading and blocks further page requests while a load is
    // running.
    private var isLoading : Boolean = false

    // One evaluator is reused for every scroll callback instead of being created per frame.
    private val argbEvaluator : ArgbEvaluator = ArgbEvaluator()

    private fun checkIfWeShouldLoadMore()
    {
        val recyclerView        : RecyclerView        = view.recyclerView
        val recyclerViewAdapter : EventAdapter        = view.recyclerViewAdapter
        val layoutManager       : LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager

        // The item count includes title, empty and loader rows. With 20 items, a request fires
        // once the last visible position reaches 17. It fires again on every later scroll until
        // setLoading(true) arrives.
        if (!isLoading && layoutManager.findLastVisibleItemPosition() >= recyclerViewAdapter.itemCount - 3)
        {
            presenter.onReachedEndOfList()
        }
    }

    override fun appendSearchResults(others : List<Event>)
    {
        val recyclerViewAdapter = view.recyclerViewAdapter

        // The loader is taken out first so the new events land above it. It is added back at the
        // tail if the adapter is still loading, which keeps at most one loader, always last.
        recyclerViewAdapter.data.remove(EventAdapter.Item.Loader)

        recyclerViewAdapter.data += others.map(EventAdapter.Item::Event)

        if (recyclerViewAdapter.isLoading)
        {
            recyclerViewAdapter.data += EventAdapter.Item.Loader
        }

        recyclerViewAdapter.notifyDataSetChanged()

        // The delay gives the list time to lay out the new rows before the last visible position
        // is read. If the page does not fill the screen, this asks for more without any scroll.
        presenter.launch {
            delay(500)
            checkIfWeShouldLoadMore()
        }
    }

    override fun clearBeforeSearch()
    {
        view.recyclerViewAdapter.clear()
    }

    override suspend fun ensureLocationPermission() : Boolean
    {
        val activity        : Activity                = requireActivity()
        val fragmentManager : FragmentManager         = parentFragmentManager

        // Below API 23, permissions are granted at install, so no runtime prompt is needed.
        val isGrantedAtInstall : Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M

        if (isGrantedAtInstall)
        {
            return true
        }

        val permission : String = Manifest.permission.ACCESS_FINE_LOCATION
        var askCount   : Int    = 0

        // Loops until the permission is granted or the user declines a dialog. After a trip to
        // Settings, the next pass checks hasPermission again.
        while (true)
        {
            if (hasPermission(permission))
            {
                return true
            }

            // From the second attempt on, the rationale is shown before every request, even if the
            // system would not ask for it.
            if (askCount > 0 || activity.shouldShowRequestPermissionRationale(permission))
            {
                val shouldRequestPermission : Boolean = requireContext().alertDialog {
                    setMessage(R.string.alert_location_rationale)
                    setNegativeButton(android.R.string.cancel, null)
                    setPositiveButton(android.R.string.ok, null)
                }.showAndAwait(okValue = true, cancelValue = false, dismissValue = true)

                if (!shouldRequestPermission)
                {
                    return false
                }
            }

            askCount++

            when (requestPermission(fragmentManager, lifecycle, permission))
            {
                PermissionRequestResult.Granted -> return true
                is PermissionRequestResult.Denied.DoNotAskAgain ->
                {
                    val shouldOpenSettings : Boolean = requireContext().alertDialog {
                        setMessage(R.string.alert_location_settings)
                        setNegativeButton(android.R.string.cancel, null)
                        setPositiveButton(android.R.string.ok, null)
                    }.showAndAwait(okValue = true, cancelValue = false, dismissValue = false)

                    if (shouldOpenSettings)
                    {
                        // Suspends until the activity resumes from the Settings screen, then loops
                        // back to recheck the permission.
                        activity.openApplicationDetailsSettingsAndAwaitResumed(lifecycle)
                    }
                    else
                    {
                        return false
                    }
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override suspend fun getDeviceLocation() : Location.GeoLocation
    {
        // The provider result is copied into a new GeoLocation made from only its latitude and
        // longitude.
        val location : Location.GeoLocation =
            with(LocationProvider) { activity!!.getCurrentLocation(presenter) }

        return Location.GeoLocation(location.latitude, location.longitude)
    }

    override fun onCitySelected(city : Location)
    {
        presenter.onLocationSelected(city)
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
    {
        view = EventsView(requireContext())

        return view.root
    }

    override fun onReselected()
    {
        view.recyclerView.smoothScrollToPosition(0)
    }

    override fun onSelected()
    {
        presenter.onSelected()
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?)
    {
        // The presenter is built here rather than in onCreateView, after EventsView exists.
        // onViewDidLoad at the end of this method therefore sees the view fully wired.
        presenter = EventsPresenter(EventsModel(), this)

        // The mask drops the alpha byte and keeps only RGB, so interpolation works on color alone.
        // Full opacity is applied separately below.
        val fromColor : Int = context!!.color(R.color.wizSkyBlue) and 0xFFFFFF
        val toColor   : Int = context!!.color(R.color.wizDarkSkyBlue) and 0xFFFFFF

        this.view.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener()
        {
            override fun onScrolled(recyclerView : RecyclerView, dx : Int, dy : Int)
            {
                val firstItemView : View? = this@EventsFragment.view.recyclerView.findViewHolderForAdapterPosition(0)?.itemView

                // Measures how far the first row has scrolled up past the top padding. For
                // example, paddingTop 300 and row top 100 give 200. If row 0 is no longer bound,
                // Int.MAX_VALUE is used so the value clamps to total.
                val range : Int   = (firstItemView?.top?.let { this@EventsFragment.view.recyclerView.paddingTop - it } ?: Int.MAX_VALUE)
                // The header's travel distance: its height minus the location field's height minus
                // 20dp. For example, 200px - 80px - 20×2.0 density gives 80px.
                val total : Float = (this@EventsFragment.view.topView.measuredHeight - this@EventsFragment.view.locationField.measuredHeight - 20 * this@EventsFragment.view.ctx.resources.displayMetrics.density)

                // Clamped to total. With range 200 and total 80 this gives 80, which yields
                // fraction 1.0 and the full dark color, elevation 40 and translationY -80.
                val positionIndicator  : Float = min(range.toFloat(), total);
                val interpolatedColor  : Int   = argbEvaluator.evaluate(positionIndicator / total, fromColor, toColor) as Int
                // Always 255, so the header background is fully opaque at every scroll position.
                val finalInterpolation : Int   = (255 * 1.0).toInt()

                this@EventsFragment.view.topView.setBackgroundColor(ColorUtils.setAlphaComponent(interpolatedColor, finalInterpolation))
                this@EventsFragment.view.topView.elevation = positionIndicator / 2
                this@EventsFragment.view.topView.translationY = -positionIndicator

                checkIfWeShouldLoadMore()
            }
        })

        this.view.locationFieldClickOverlay.safeOnClick(presenter::onLocationFieldClicked)
        this.view.locationIconButton.safeOnClick(presenter::onLocalizationButtonClicked)
        this.view.locationClearIcon.safeOnClick(presenter::onClearLocationButtonClicked)

        // Rows call straight into the presenter, which decides which event screen or alert to
        // show.
        this.view.recyclerViewAdapter.onClick = presenter::onEventClicked

        presenter.onViewDidLoad()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    override fun setIncomingEvents(events : List<Event>)
    {
        val recyclerViewAdapter = view.recyclerViewAdapter

        // Clearing also drops any loader, so the loader is added back below if the adapter still
        // counts as loading.
        recyclerViewAdapter.clear()

        recyclerViewAdapter.data += events.map(EventAdapter.Item::Event)

        if (recyclerViewAdapter.isLoading)
        {
            recyclerViewAdapter.data += EventAdapter.Item.Loader
        }

        recyclerViewAdapter.notifyDataSetChanged()
    }

    override fun setLoading(loading : Boolean)
    {
        isLoading = loading

        val recyclerViewAdapter = view.recyclerViewAdapter

        // The list only changes on a real transition, so repeated setLoading(true) calls never
        // stack a second loader.
        if (loading && !recyclerViewAdapter.isLoading)
        {
            recyclerViewAdapter.isLoading = true

            recyclerViewAdapter.data += EventAdapter.Item.Loader

            recyclerViewAdapter.notifyDataSetChanged()
        }
        else if (!loading && recyclerViewAdapter.isLoading)
        {
            recyclerViewAdapter.isLoading = false

            // Removes every loader row wherever it sits, not only the last one.
            recyclerViewAdapter.data.removeAll { item -> item is EventAdapter.Item.Loader }

            recyclerViewAdapter.notifyDataSetChanged()
        }
    }

    override fun setLocationState(state : EventsLocationViewModel)
    {
        // States other than Location cast to null, which empties the field and hides the clear
        // icon. The spinner shows only for Loading, and the locate button only for Empty.
        val location : EventsLocationViewModel.Location? = state as? EventsLocationViewModel.Location

        view.locationFieldInput.setText(location?.displayName)
        view.locationClearIcon.isVisible = location != null
        view.locationIconLoader.isVisible = state == EventsLocationViewModel.Loading
        view.locationIconButton.isVisible = state == EventsLocationViewModel.Empty
    }

    override fun setSearchResults(close : List<Event>, others : List<Event>)
    {
        val recyclerViewAdapter = view.recyclerViewAdapter

        recyclerViewAdapter.clear()

        // With no nearby events, an empty marker takes the place of the nearby section. The
        // heading above the other events then switches to its alternate wording.
        if (close.isEmpty())
        {
            recyclerViewAdapter.data += EventAdapter.Item.Empty
        }
        else
        {
            recyclerViewAdapter.data += EventAdapter.Item.Title(R.string.main_events_close, 7)
            recyclerViewAdapter.data += close.map(EventAdapter.Item::Event)
        }

        if (others.isNotEmpty())
        {
            recyclerViewAdapter.data += EventAdapter.Item.Title(if (close.isEmpty()) R.string.main_events_empty_others else R.string.main_events_others, 20)
            recyclerViewAdapter.data += others.map(EventAdapter.Item::Event)
        }

        if (recyclerViewAdapter.isLoading)
        {
            recyclerViewAdapter.data += EventAdapter.Item.Loader
        }

        recyclerViewAdapter.notifyDataSetChanged()

        // Same delayed check as in appendSearchResults, so a short first page triggers the next
        // request without a scroll.
        presenter.launch {
            delay(500)
            checkIfWeShouldLoadMore()
        }
    }

    override fun showCancelledEventAlert()
    {
        requireContext().alertDialog {
            setTitle(R.string.main_event_cancelled_alert_title)
            setMessage(R.string.main_event_cancelled_alert_content)
            setPositiveButton(android.R.string.ok, null)
        }.show()
    }

    override fun showEventView(event : Event)
    {
        // The event travels to EventActivity as an extra through its ExtrasSpec.
        startActivity(Intent(activity, EventActivity::class.java).apply {
            putExtras(EventActivity.ExtrasSpec) {
                this.event = event
            }
        })
    }

    override fun showFailedToGetLocationAlert()
    {
        requireContext().alertDialog {
            setMessage(R.string.alert_location_error)
            setPositiveButton(android.R.string.ok, null)
        }.show()
    }

    override fun showFullEventAlert(isJobDating : Boolean)
    {
        requireContext().alertDialog {
            setTitle(R.string.main_event_full_alert_title)
            setMessage(if (isJobDating) R.string.main_event_full_alert_content_jd else R.string.main_event_full_alert_content)
            setPositiveButton(android.R.string.ok, null)
        }.show()
    }

    override fun showLocationSelector()
    {
        val fragment = CityDialogFragment().apply {
            arguments = Bundle().apply {
                // The dialog's theme is passed in through its arguments under the "theme" key.
                putInt("theme", R.style.Mellevo_SkyBlueAccent)
            }
        }

        // The dialog is added to this fragment's child manager and committed synchronously.
        // Because the commit allows state loss, it does not throw if state was already saved.
        childFragmentManager.beginTransaction()
            .add(fragment, "CityDialogFragment")
            .commitNowAllowingStateLoss()
    }
}
