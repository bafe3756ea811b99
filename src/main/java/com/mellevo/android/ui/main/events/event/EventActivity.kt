/*
 * Shows the detail screen for one event passed in the starting intent's extras. onCreate builds
 * the EventView, creates an EventPresenter for that event, fills the views with configureView and
 * only then calls presenter.onViewDidLoad. Button clicks are handed to the presenter, which calls
 * back through the View interface to save the event to a calendar, share a link or open
 * registration. The actions button opens a small two-entry menu, built in code as a transparent
 * dialog pinned to the top-end corner.
 */
package com.mellevo.android.ui.main.events.event

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.core.widget.ImageViewCompat

import coil.api.load
import coil.size.Scale
import coil.transform.BlurTransformation

import com.mellevo.android.R
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.model.Degree
import com.mellevo.android.model.Event
import com.mellevo.android.model.Job
import com.mellevo.android.model.ModelError
import com.mellevo.android.ui.BaseActivity
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable
import com.mellevo.android.ui.common.view.ripple.RippleLinearLayout
import com.mellevo.android.ui.common.view.wiz.WizChips
import com.mellevo.android.ui.main.events.event.register.RegisterFragment
import com.mellevo.kommon.model.opsevent.EventType

import splitties.bundle.BundleDelegate
import splitties.bundle.BundleSpec
import splitties.bundle.withExtras
import splitties.resources.color
import splitties.toast.longToast
import splitties.views.dsl.core.wrapCtxIfNeeded

/**
 * Acts as the passive view in the EventFeature contract: it only renders and forwards clicks, and
 * the three overrides below are the presenter's way back into the screen.
 */
class EventActivity : BaseActivity(), EventFeature.View {

    /**
     * Typed access to the intent extras; the event property is read inside withExtras in onCreate.
     */
    object ExtrasSpec : BundleSpec() {
        var event: Event by BundleDelegate
    }

    /**
     * lateinit, so any use before onCreate assigns it throws; configureView captures bound
     * references to it, which is why it is assigned first.
     */
    override lateinit var presenter: EventFeature.Presenter
    lateinit var view: EventView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = EventView(this)
        setContentView(view.root)

        // Inside this block `this` is ExtrasSpec, so `event` is the extra and the activity must be
        // named as this@EventActivity.
        withExtras(ExtrasSpec) {
            presenter = EventPresenter(
                    model = EventModel(),
                    view = this@EventActivity,
                    event = event
            )
            // Views and click handlers are set up before the presenter hears the view has loaded,
            // so anything it pushes back finds a filled screen.
            configureView(event)
            presenter.onViewDidLoad()
        }

    }

    private fun configureView(event: Event) {
        //Edge-to-Edge
        window.apply {
            decorView.apply {
                setBackgroundColor(Color.BLACK)
                // Children get zero top, left and right insets and keep only the bottom one, so
                // content can reach the top edge over the black decor background while staying
                // clear of the bottom system bar.
                ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                    //Only use the bottom inset
                    insets.replaceSystemWindowInsets(0, 0, 0, insets.systemWindowInsetBottom)
                }
            }
        }

        //Actions
        view.actionButton.setOnClickListener {
            // The dialog is created empty (no title, message or icon) so only the custom view set
            // below is shown.
            val dialog = AlertDialog.Builder(this).run {
                setTitle(null)
                setMessage(null)
                setIcon(0)
                create()
            }
            // Two menu entries stacked vertically; the first rounds only its top corners and the
            // second only its bottom corners, so together they look like one rounded card.
            val layout = LinearLayout(wrapCtxIfNeeded(0)).apply {
                id = View.NO_ID
                orientation = LinearLayout.VERTICAL
                addView(
                        buildActionAlertEntry(R.string.main_event_action_save, R.drawable.ic_insert_invitation_black_24dp, onClick = {
                            presenter.onSave()
                            dialog.cancel()
                        }, roundTop = true),
                        LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            // Each entry stretches to the width of the widest one.
                            width = LinearLayout.LayoutParams.MATCH_PARENT
                        }
                )
                addView(
                        buildActionAlertEntry(R.string.main_event_action_share, R.drawable.ic_share_black_24dp, onClick = {
                            presenter.onShare()
                            dialog.cancel()
                        }, roundBottom = true),
                        LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            width = LinearLayout.LayoutParams.MATCH_PARENT
                        }
                )
            }
            // Full-window transparent frame that positions the menu. Top padding is the action
            // button's measured height plus 30dp, e.g. a 112px button at density 2 gives 112 + 60
            // = 172px, so the menu opens just below the button.
            FrameLayout(wrapCtxIfNeeded(0)).apply {
                id = View.NO_ID
                setBackgroundColor(Color.TRANSPARENT)
                setPadding(
                        paddingLeft,
                        view.actionButton.measuredHeight + (30 * resources.displayMetrics.density).toInt(),
                        paddingRight,
                        paddingBottom
                )
                // The second setPadding keeps the top padding set just above and only adds a 25dp
                // right inset.
                setPadding(paddingLeft, paddingTop, (25 * resources.displayMetrics.density).toInt(), paddingBottom)
                addView(
                        layout,
                        FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            gravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
                            // This assignment overrides the one above, so the menu is placed at
                            // the top-end of the frame.
                            gravity = Gravity.END or Gravity.TOP
                        }
                )
                // Taps on the empty frame around the menu close the dialog; the entries handle
                // their own clicks and also cancel it.
                setOnClickListener {
                    dialog.cancel()
                }
                dialog.setView(this)
            }
            // Light 0.25 dim behind, a transparent window background so only the white entries
            // show, and the window itself anchored to the top-end corner.
            dialog.window?.setDimAmount(0.25f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.END or Gravity.TOP
            dialog.show()

        }

        //Event Header
        view.topImage.load(event.thumbnail) {
            scale(Scale.FILL)
            // Blur radius is 4dp converted to pixels, e.g. 12px at density 3.
            transformations(BlurTransformation(this@EventActivity, radius = 4 * resources.displayMetrics.density))
            crossfade(true)
        }
        view.month.text = event.month
        view.day.text = event.day
        view.eventLocation.text = event.location

        //Event Info
        view.chips.setData(listOf<WizChips.Datum>(
                WizChips.Datum(resources.getString(R.string.main_event_free)),
                WizChips.Datum(event.schedule)
                ).let {
                    // Always two chips (free and schedule); a third, online, chip is appended only
                    // for E_JOB_DATING events.
                    if (event.type == EventType.E_JOB_DATING) {
                        it + WizChips.Datum(resources.getString(R.string.main_event_online_event))
                    } else {
                        it
                    }
                })

        // With no jobs, the details button, the jobs title and the job list are all hidden instead
        // of being wired up.
        if(event.jobs.isNotEmpty()) {
            //Scrolls down to the event type info
            view.detailsButton.setOnClickListener {
                // Scrolls by the icon's current y position in the window minus 60dp, e.g. icon at
                // 1400px with density 2 gives 1400 - 120 = 1280px, leaving the icon near 60dp
                // below the top of the window.
                view.scroller.smoothScrollBy(
                        0,
                        (view.eventTypeInfoIcon.let { IntArray(2).apply { it.getLocationInWindow(this) }.let { it[1] } } - (60* resources.displayMetrics.density)
                                .toInt())
                )
            }

            // One EventJobView per job, added in list order, each filled field by field with
            // missing values hidden.
            for (job in event.jobs) {
                view.jobs.addView(EventJobView(view.jobs.context).apply {
                    if (job.contract == null) {
                        // INVISIBLE keeps the contract's space in the layout, unlike the GONE used
                        // for the other missing fields.
                        contract.visibility = View.INVISIBLE
                    } else {
                        contract.text = job.contract
                    }

                    if (job.city == null) {
                        location.visibility = View.GONE
                    } else {
                        location.text = job.city
                        // With no contract, the location is re-anchored to the parent start with
                        // no margin so it does not sit after the invisible contract's gap.
                        if(job.contract == null) {
                            location.updateLayoutParams<ConstraintLayout.LayoutParams> {
                                startToStart = ConstraintSet.PARENT_ID
                                marginStart = 0
                            }
                        }
                    }

                    title.text = job.name

                    if (job.domain == null) {
                        domainIcon.visibility = View.GONE
                        domain.visibility = View.GONE
                    } else {
                        // The `!!` throws a NullPointerException when Job.Domain.of finds no
                        // domain for a non-null id.
                        domain.text = Job.Domain.of(job.domain)!!.nameRes.let { resources.getString(it) }
                    }

                    if (job.degree == null) {
                        degreeIcon.visibility = View.GONE
                        degree.visibility = View.GONE
                    } else {
                        // single throws NoSuchElementException when no degree matches, which is
                        // rethrown as a ModelError carrying the bad id; more than one match would
                        // throw IllegalArgumentException, which is not caught here.
                        degree.text = try {
                            Degree.values().single { it.id == job.degree }
                        } catch (e: NoSuchElementException) {
                            throw ModelError(job.degree, "Invalid degree id: ${job.degree}", e)
                        }.let { resources.getString(it.nameRes) }
                    }

                    // The bound reference captures the presenter now, so it must already be
                    // assigned, as onCreate ensures.
                    root.safeOnClick(presenter::onJobClicked)
                }.root, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                    // Full-width rows with 8dp above and below and 15dp on each side.
                    width = LinearLayout.LayoutParams.MATCH_PARENT
                    height = LinearLayout.LayoutParams.WRAP_CONTENT
                    bottomMargin = (8 * resources.displayMetrics.density).toInt()
                    topMargin = (8 * resources.displayMetrics.density).toInt()
                    rightMargin = (15 * resources.displayMetrics.density).toInt()
                    leftMargin = (15 * resources.displayMetrics.density).toInt()
                })
            }
        } else {
            view.apply {
                detailsButton.visibility = View.GONE
                jobsTitle.visibility = View.GONE
                jobs.visibility = View.GONE
            }
        }

        view.apply {
            // stepTimes must hold at least three entries; fewer throws IndexOutOfBoundsException
            // here.
            step1.time.text = event.stepTimes[0]
            step2.time.text = event.stepTimes[1]
            step3.time.text = event.stepTimes[2]
        }

        // Only these three types are supported; any other makes error() throw
        // IllegalStateException from inside onCreate, before the register button is wired.
        when (event.type) {
            EventType.E_JOB_DATING -> {
                view.eventType.setText(R.string.main_events_type_ejd)
                view.eventTypeTitle.setText(R.string.main_event_details_ejd_title)
                view.eventTypeDescription.setText(R.string.main_event_details_ejd_description)
                view.step1.title.setText(R.string.main_event_details_ejd_step1_title)
                view.step1.description.setText(R.string.main_event_details_ejd_step1_description)
                view.step2.title.setText(R.string.main_event_details_ejd_step2_title)
                view.step2.description.setText(R.string.main_event_details_ejd_step2_description)
                view.step3.title.setText(R.string.main_event_details_ejd_step3_title)
                view.step3.description.setText(R.string.main_event_details_ejd_step3_description)
            }
            EventType.COCKTAIL_RECRUTEMENT -> {
                view.eventType.setText(R.string.main_events_type_cr)
                view.eventTypeTitle.setText(R.string.main_event_details_cr_title)
                view.eventTypeDescription.setText(R.string.main_event_details_cr_description)
                view.step1.title.setText(R.string.main_event_details_cr_step1_title)
                view.step1.description.setText(R.string.main_event_details_cr_step1_description)
                view.step2.title.setText(R.string.main_event_details_cr_step2_title)
                view.step2.description.setText(R.string.main_event_details_cr_step2_description)
                view.step3.title.setText(R.string.main_event_details_cr_step3_title)
                view.step3.description.setText(R.string.main_event_details_cr_step3_description)
            }
            EventType.JOB_DATING -> {
                view.eventType.setText(R.string.main_events_type_jd)
                view.eventTypeTitle.setText(R.string.main_event_details_jd_title)
                view.eventTypeDescription.setText(R.string.main_event_details_jd_description)
                view.step1.title.setText(R.string.main_event_details_jd_step1_title)
                view.step1.description.setText(R.string.main_event_details_jd_step1_description)
                view.step2.title.setText(R.string.main_event_details_jd_step2_title)
                view.step2.description.setText(R.string.main_event_details_jd_step2_description)
                view.step3.title.setText(R.string.main_event_details_jd_step3_title)
                view.step3.description.setText(R.string.main_event_details_jd_step3_description)
            }
            else -> error("Unsupported event type: ${event.type}")
        }

        //Register
        view.registerButton.safeOnClick(presenter::onRegister)
    }

    /**
     * Builds a calendar insert intent with the event's start and end, a title formatted from the
     * event type label and location, the location itself and busy availability.
     */
    override fun saveEvent(event: Event) {
        val intent = Intent().apply {
            action = Intent.ACTION_INSERT
            data = CalendarContract.Events.CONTENT_URI
            putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startDateTime)
            putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endDateTime)
            putExtra(
                    Events.TITLE,
                    resources.getString(
                            R.string.main_event_action_save_title,
                            when (event.type) {
                                // Same type-to-label mapping as in configureView; a new type must
                                // be added to both or error() throws here.
                                EventType.E_JOB_DATING -> R.string.main_events_type_ejd
                                EventType.COCKTAIL_RECRUTEMENT -> R.string.main_events_type_cr
                                EventType.JOB_DATING -> R.string.main_events_type_jd
                                else -> error("Unsupported event type: ${event.type}")
                            }.let { resources.getString(it) },
                            event.location
                    )
            )
            putExtra(Events.EVENT_LOCATION, event.location)
            putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
        }
        // When no installed app accepts the insert, a toast is shown instead, since startActivity
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) == null) {
            longToast(R.string.main_event_action_save_error)
        } else {
            startActivity(intent)
        }
    }

    /**
     * Wraps a plain-text send of the URL in a chooser, so the user picks the target app each time.
     */
    override fun shareEventUrl(url: String) {
        startActivity(
                Intent.createChooser(
                        Intent().apply {
                            action = Intent.ACTION_SEND
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, url)
                        },
                        resources.getString(R.string.main_event_action_share_title)
                )
        )
    }

    override fun showRegistration(event: Event) {
        // The content view's measured size is passed on; if this runs before the first layout pass
        // both values are 0.
        findViewById<View>(android.R.id.content).measuredWidth.let { width ->
            findViewById<View>(android.R.id.content).measuredHeight.let { height ->
                RegisterFragment().apply {
                    arguments = Bundle().apply {
                        // The fragment receives the event and the size under these string keys.
                        putParcelable("event", event)
                        putInt("width", width)
                        putInt("height", height)
                    }
                }.also {
                    // Shown through supportFragmentManager with the tag "Register".
                    it.show(supportFragmentManager, "Register")
                }
            }
        }
    }

    /**
     * Builds one menu row: a 24dp sky-blue-tinted icon, a 12dp gap and 14sp night-blue text on a
     * white background. Corners are rounded by 5dp only on the sides requested, e.g. 15px at
     * density 3, and the whole row runs onClick.
     */
    private fun buildActionAlertEntry(@StringRes text: Int, @DrawableRes icon: Int, onClick: () -> Unit, roundTop: Boolean = false, roundBottom: Boolean = false) =
            RippleLinearLayout(wrapCtxIfNeeded(0)).apply {
                id = View.NO_ID
                background = RoundableBackgroundDrawable(
                        color = Color.WHITE,
                        topRadius = if(roundTop) 5 * resources.displayMetrics.density else 0.0f,
                        bottomRadius = if(roundBottom) 5 * resources.displayMetrics.density else 0.0f
                )
                rippleColorRes = R.color.wizSkyBlue
                setPadding(
                        (15 * resources.displayMetrics.density).toInt(),
                        paddingTop, (15 * resources.displayMetrics.density).toInt(), paddingBottom)
                // The second setPadding keeps the 15dp sides from the first and sets 12dp top and
                // bottom.
                setPadding(paddingLeft, (12 * resources.displayMetrics.density).toInt(), paddingRight, (12 * resources.displayMetrics.density).toInt())
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener { onClick() }
                addView(
                        ImageView(context).apply {
                            setImageResource(icon)
                            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color(R.color.wizSkyBlue)))
                        },
                        LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            width = (24 * resources.displayMetrics.density).toInt()
                            height = (24 * resources.displayMetrics.density).toInt()
                        }
                )
                addView(
                        TextView(context).apply {
                            setText(text)
                            textSize = 14.0f
                            setTextColor(color(R.color.wizNightBlue))
                            // Skips loading the font in the layout editor preview, where
                            // isInEditMode is true.
                            if (!isInEditMode) {
                                setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
                            }
                        },
                        LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            marginStart = (12 * resources.displayMetrics.density).toInt()
                        }
                )
                // Set after the children are added; this is fine because LinearLayout uses
                // orientation only when it measures and lays out.
                orientation = LinearLayout.HORIZONTAL
            }
}
