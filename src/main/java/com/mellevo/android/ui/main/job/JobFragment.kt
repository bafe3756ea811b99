/*
 * Shows one job offer in a bottom sheet together with an application form, and acts as the passive
 * view of a presenter. onViewCreated reads the job and sheet size from the arguments, creates the
 * presenter, routes every button and field event to it and then calls onViewDidLoad. The presenter
 * drives the screen back through the setters and the show, start and snack methods here. Activity
 * results, edits from the message dialog and the dismissal of the loader modal all come back
 * through their callbacks and are passed on to the presenter.
 */
package com.mellevo.android.ui.main.job

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.os.bundleOf
import androidx.core.view.doOnNextLayout
import androidx.core.view.updatePadding

import coil.api.load

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.mellevo.android.R
import com.mellevo.android.extension.getFileNameAndSize
import com.mellevo.android.extension.onTextChanged
import com.mellevo.android.extension.onUnfocused
import com.mellevo.android.extension.safeOnClick
import com.mellevo.android.model.Job
import com.mellevo.android.ui.BaseBottomSheetDialogFragment
import com.mellevo.android.ui.common.view.loader.LoaderModalCallback
import com.mellevo.android.ui.common.view.loader.LoaderModalFragment
import com.mellevo.android.ui.common.view.wiz.WizChips
import com.mellevo.android.ui.common.viewmodel.FieldState
import com.mellevo.android.ui.connect.ConnectActivity
import com.mellevo.kommon.log.Log

import splitties.bundle.putExtras

/* Requires:
 * - Arguments containing:
 *     - JOB (a Job)
 *     - WIDTH (an Int)
 *     - HEIGHT (an Int)
 * - DialogInterface.OnDismissListener may be implemented by parent fragment or containing activity
 */
class JobFragment : BaseBottomSheetDialogFragment(), JobFeature.View, MessageCallback, LoaderModalCallback {
	companion object {
		/**
		 * Puts the three values under the same keys that onViewCreated reads back, so a
		 * JobFragment built any other way crashes on the non-null asserts there.
		 */
		fun create(job: Job, width: Int, height: Int) =
				JobFragment().apply {
					arguments = bundleOf(
							JOB to job,
							WIDTH to width,
							HEIGHT to height
					)
				}
		private const val JOB = "job"
		private const val WIDTH = "width"
		private const val HEIGHT = "height"
		/**
		 * The two request codes must differ because onActivityResult uses them alone to tell the
		 * file chooser result from the login result.
		 */
		private const val REQUEST_RESUME_FILE_CHOOSER = 1
		private const val REQUEST_LOGIN = 2
		/**
		 * Shared by showSendingApplicationModal, which adds the modal under this tag, and
		 * setSendingApplicationModalState, which looks it up again.
		 */
		private const val LOADER_MODAL_TAG = "LoaderModalFragment"
	}

	private val log = Log(this)
	/**
	 * Assigned only in onViewCreated, so a presenter call before then throws
	 * UninitializedPropertyAccessException.
	 */
	override lateinit var presenter: JobFeature.Presenter
	/**
	 * This field hides Fragment.getView(). That is why onViewCreated writes this.view (its
	 * parameter is also named view) and snack calls getView() explicitly.
	 */
	private lateinit var view: JobView

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
			JobView(requireContext()).also { view = it }.root

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Missing arguments or a missing job fail here at once through the non-null asserts.
		// Missing WIDTH or HEIGHT silently read as 0.
		val job = arguments!!.getParcelable<Job>(JOB)!!
		val width = arguments!!.getInt(WIDTH)
		val height = arguments!!.getInt(HEIGHT)
		presenter = JobPresenter(JobModel(), this, job)

		this.view.configureSeparators(width, this.view.companyLogoSize)
		with(this.view) {
			// Fixes the sheet content to the HEIGHT argument. The peek height below is set to the
			// same value so the sheet opens fully.
			root.layoutParams = FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					height
			)
			// Runs once, after the next layout pass. If the dialog is not a BottomSheetDialog, the
			// cast yields null and nothing is set.
			root.doOnNextLayout {
				// show the sheet at the requested height
				(dialog as? BottomSheetDialog)?.behavior?.peekHeight = height
			}
			applyButton.safeOnClick { presenter.onApplyButtonClicked() }
			toggleJobButton.safeOnClick { presenter.onToggleJobButtonClicked() }
			bookmarkIconView.safeOnClick { presenter.onBookmarkIconClicked() }
			emailFieldInput.onTextChanged { presenter.onEmailFieldChanged(it) }
			emailFieldInput.onUnfocused { presenter.onEmailFieldUnfocused() }
			phoneFieldInput.onTextChanged { presenter.onPhoneFieldChanged(it) }
			phoneFieldInput.onUnfocused { presenter.onPhoneFieldUnfocused() }
			uploadResumeButton.safeOnClick { presenter.onUploadResumeButtonClicked() }
			messageFieldClickOverlay.safeOnClick { presenter.onMessageFieldClicked() }
			sendApplicationButton.safeOnClick { presenter.onSendApplicationButtonClicked() }
		}
		// Called last, so the presenter and every listener exist before the presenter starts
		// pushing state into the view.
		presenter.onViewDidLoad()
	}

	/**
	 * A parent fragment that implements the listener takes precedence over the activity. At most
	 * one of them is notified, before the normal dismiss handling runs.
	 */
	override fun onDismiss(dialog: DialogInterface) {
		(parentFragment as? DialogInterface.OnDismissListener ?: activity as? DialogInterface.OnDismissListener)?.let { it.onDismiss(dialog) }
		super.onDismiss(dialog)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
	//region Start other activities, show specific dialogs, set views

	override fun startLogin() {
		val connect = Intent(requireContext(), ConnectActivity::class.java)
		// Opens the connect screen in login mode, not signup. Its result comes back to
		// onActivityResult under REQUEST_LOGIN.
		connect.putExtras(ConnectActivity.ExtrasSpec) { isSignupMode = false }
		startActivityForResult(connect, REQUEST_LOGIN)
	}

	override fun snackInvalidResumeFile() {
		snack(R.string.main_job_application_error_invalid_resume)
	}

	override fun retrieveResume() {
		// Accepts any MIME type from any openable source. Checking the chosen file happens after
		// the result arrives in onActivityResult.
		val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
			addCategory(Intent.CATEGORY_OPENABLE)
			type = "*/*"
		}

		startActivityForResult(intent, REQUEST_RESUME_FILE_CHOOSER)
	}

	override fun openLink(url: String) {
		// If parsing throws, the user sees the generic error snack, the URL is logged, and no
		// activity is started.
		val uri = try {
			Uri.parse(url)
		} catch (e: Throwable) {
			snack(R.string.global_snack_error)
			log.error("Failed to parse URI: " + url, e)
			return
		}
		startActivity(Intent(Intent.ACTION_VIEW, uri))
	}

	override fun showLoginRequiredSnack() {
		snack(R.string.main_job_snack_login_required)
	}

	override fun showSendingApplicationModal() {
		// The strings cover the loading, sent and error states of the modal.
		// setSendingApplicationModalState later picks the end state.
		val fragment = LoaderModalFragment.create(
				R.string.main_job_application_modal_loading_title,
				R.string.main_job_application_modal_loading_message,
				R.string.main_job_application_modal_sent_title,
				R.string.main_job_application_modal_sent_message,
				null,
				R.string.main_job_application_modal_error_title,
				R.string.main_job_application_modal_error_message
		)

		// Committing now rather than asynchronously lets findFragmentByTag find the modal
		// immediately. Allowing state loss also lets the add go through after the state has been
		// saved.
		childFragmentManager
				.beginTransaction()
				.add(fragment, LOADER_MODAL_TAG)
				.commitNowAllowingStateLoss()
	}

	override fun showMessageFieldDialog(currentMessage: String) {
		// The dialog receives its theme, hint and prefilled text as plain bundle keys. The edited
		// text comes back to this fragment through onMessage.
		val fragment = MessageDialogFragment().apply {
			arguments = bundleOf(
					"theme" to R.style.Mellevo,
					"hintId" to R.string.main_job_application_hint_message,
					"currentMessage" to currentMessage
			)
		}

		childFragmentManager
				.beginTransaction()
				.add(fragment, "MessageDialogFragment")
				.commitNowAllowingStateLoss()
	}

	override fun setSendingApplicationModalState(ok: Boolean) {
		// If no modal is attached under the tag, the call does nothing.
		childFragmentManager.findFragmentByTag(LOADER_MODAL_TAG)?.let {
			(it as LoaderModalFragment).transitionToEndState(ok)
		}
	}

	override fun onLoaderModalResult(result: LoaderModalCallback.Result) {
		// Success and error results are treated the same. The presenter is only told that the
		// modal went away.
		presenter.onLoaderModalDismissed()
	}

	override fun setUploadResumeButtonText(text: String?) {
		// Passing null restores the default upload label. clearAndHideApplicationForm relies on
		// this.
		view.uploadResumeButton.text = text
				?: context!!.resources.getString(R.string.main_job_application_button_upload_resume)
	}

	override fun setUploadResumeButtonState(isError: Boolean) {
		view.setUploadResumeButtonState(isError)
	}

	override fun showApplicationForm() {
		with(view) {
			applyButton.visibility = View.GONE
			// Converts 15 dp to pixels, for example 30 px at density 2.0. The smaller padding goes
			// with the apply button being hidden.
			scrollableContent.updatePadding(
					bottom = (15 * ctx.resources.displayMetrics.density).toInt()
			)
			setJobIsGone(true)
			toggleJobButton.setText(R.string.main_job_button_display_offer)
			setFormIsGone(false)
		}
	}

	override fun clearAndHideApplicationForm() {
		with(view) {
			setJobIsGone(false)
			setFormIsGone(true)
			// Undoes showApplicationForm and empties what was sent.
			applyButton.visibility = View.VISIBLE
			// Restores the 90 dp bottom padding, for example 270 px at density 3.0, that goes with
			// the visible apply button.
			scrollableContent.updatePadding(bottom = (90 * ctx.resources.displayMetrics.density).toInt())
			messageFieldInput.text?.clear()
		}
		// Resets the upload button to its default label, dropping any chosen file name.
		setUploadResumeButtonText(null)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			// The presenter receives only whether login succeeded. Cancelled and failed logins
			// both pass false.
			REQUEST_LOGIN -> presenter.onResultFromLogin(resultCode == Activity.RESULT_OK)
			// A cancelled chooser is ignored. An OK result without a Uri throws on the non-null
			// assert.
			REQUEST_RESUME_FILE_CHOOSER -> if (resultCode == Activity.RESULT_OK) {
				val uri = data?.data!!
				// Reads the picked file's name and size from its Uri and hands them to the
				// presenter with the Uri.
				val (name, size) = getFileNameAndSize(uri)
				presenter.onResultFromUploadResume(uri, name, size)
			}
		}
	}

	override fun onMessage(message: String) {
		// Replaces the whole field content instead of appending, so reopening the dialog never
		// duplicates text. The presenter is told afterwards.
		view.messageFieldInput.text?.apply {
			clear()
			append(message)
		}
		presenter.onMessageChanged(message)
	}
	//endregion

	override fun toggleJob() {
		// Flips the current state. showApplicationForm and clearAndHideApplicationForm instead set
		// it explicitly.
		view.apply { setJobIsGone(!view.jobIsGone) }
	}

	override fun setJob(job: Job) {
		with(view) {
			// Header
			setBookmarked(job.bookmarked)
			companyLogoView.load(job.company.logo)
			companyTitle.text = job.company.name
			jobTitleView.text = job.title
			// Details
			var showDetailsSection = false
			if (job.contract == null) {
				contractTextView.visibility = View.GONE
			} else {
				showDetailsSection = true
				contractTextView.text = job.contract.name
				contractTextView.ellipsize = TextUtils.TruncateAt.END
			}
			if (job.duration == null) {
				durationTextView.visibility = View.GONE
			} else {
				showDetailsSection = true
				durationTextView.text = with(job.duration) {
					// The duration carries a string resource and its format arguments, which are
					// spread into getString as varargs.
					ctx.resources.getString(string, *args.toTypedArray())
				}
			}
			if (job.location == null) {
				locationTextView.visibility = View.GONE
			} else {
				showDetailsSection = true
				locationTextView.text = job.location.longDisplayName
				locationTextView.ellipsize = TextUtils.TruncateAt.END
			}
			if (job.startDate == null) {
				startDateTextView.visibility = View.GONE
			} else {
				showDetailsSection = true
				startDateTextView.text = job.startDate
			}
			// Unlike the other details, a blank degree string is hidden just like a null one.
			if (job.degree.isNullOrBlank()) {
				degreeTextView.visibility = View.GONE
			} else {
				showDetailsSection = true
				degreeTextView.text = job.degree
			}
			if (job.domain == null) {
				domainTextView.visibility = View.GONE
			} else {
				showDetailsSection = true
				domainTextView.text = ctx.resources.getString(job.domain.nameRes)
				domainTextView.ellipsize = TextUtils.TruncateAt.END
			}
			detailsView.visibility = if (showDetailsSection) View.VISIBLE else View.GONE
			// Skills
			if (job.skills.isNullOrEmpty()) {
				skillsView.visibility = View.GONE
			} else {
				// Each skill becomes one chip.
				skillsView.setData(job.skills.map { WizChips.Datum(it) })
			}
			// Hide Mission section if mission is not provided
			if (job.mission.isNullOrBlank()) {
				missionTitleView.visibility = View.GONE
				missionTextView.visibility = View.GONE
			} else {
				missionTextView.text = fixHtml(job.mission)
			}
			// Hide Profile section if profile is not provided
			if (job.profile.isNullOrBlank()) {
				profileTitleView.visibility = View.GONE
				profileTextView.visibility = View.GONE
			} else {
				profileTextView.text = fixHtml(job.profile)
			}
			// Change the apply button text if there is an external url
			if (job.externalUrl != null) {
				// With an external URL only the label changes. What the click does is decided by
				// the presenter.
				applyButton.setText(R.string.main_job_button_view)
			}
			// Listener for scroll animations depending on the existence of a company logo
			if (job.company.logo != null) {
				// The resting elevation is captured once. The logo loses its shadow whenever the
				// content is scrolled and gets it back at scrollY 0.
				val companyLogoElevation = companyLogoView.elevation
				scrollableContainer.setOnScrollChangeListener { _, _, scrollY, _, _ ->
					companyLogoView.elevation = if (scrollY > 0) 0f else companyLogoElevation
				}
			} else {
				// Without a logo, hiding the logo view is deferred until after the next layout
				// pass.
				root.doOnNextLayout {
					companyLogoView.visibility = View.GONE
				}
			}
		}
	}

	override fun setEmailFieldState(state: FieldState) {
		with(view) {
			// Initial, empty and valid states all clear the error. Only ErrorFieldState shows its
			// message.
			when (state) {
				is FieldState.InitialFieldState,
				is FieldState.EmptyFieldState -> emailField.error = null
				is FieldState.ValidFieldState -> emailField.error = null
				is FieldState.ErrorFieldState -> emailField.error = state.errorMsg(ctx)
			}
			emailField.requestLayout()
		}
	}

	override fun setPhoneFieldState(state: FieldState) {
		with(view) {
			when (state) {
				is FieldState.InitialFieldState,
				is FieldState.EmptyFieldState -> phoneField.error = null
				is FieldState.ValidFieldState -> phoneField.error = null
				is FieldState.ErrorFieldState -> phoneField.error = state.errorMsg(ctx)
			}
			phoneField.requestLayout()
		}
	}

	override fun setMessageFieldState(state: FieldState) {
		with(view) {
			when (state) {
				is FieldState.InitialFieldState,
				is FieldState.EmptyFieldState -> messageField.error = null
				is FieldState.ValidFieldState -> messageField.error = null
				is FieldState.ErrorFieldState -> messageField.error = state.errorMsg(ctx)
			}
		}
	}

	override fun setBookmarked(bookmarked: Boolean) {
		view.setBookmarked(bookmarked)
	}

	override fun setEmailAndPhone(email: String?, phone: String?) {
		// Hint animation is off while the stored values are filled in and turned back on
		// afterwards. A null email or phone becomes an empty field.
		view.emailField.isHintAnimationEnabled = false
		view.phoneField.isHintAnimationEnabled = false
		view.emailFieldInput.setText(email.orEmpty())
		view.phoneFieldInput.setText(phone.orEmpty())
		view.emailField.isHintAnimationEnabled = true
		view.phoneField.isHintAnimationEnabled = true
	}

	// Long snackbar drawn above everything else in the fragment's root view
	private fun snack(stringResId: Int) {
		// When the fragment has no view, no snackbar is shown.
		getView()?.let { rootView ->
			Snackbar
					.make(rootView, rootView.context.resources.getText(stringResId), Snackbar.LENGTH_LONG)
					.also { it.view.elevation = Float.MAX_VALUE }
					.also(Snackbar::show)
		}
	}
}
