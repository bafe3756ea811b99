/*
 * Shows a modal loader dialog that loops a Lottie loading segment until transitionToEndState is
 * called, then plays a success or error segment once and shows the matching texts and optional
 * button. The create factory stores every resource id in the arguments bundle. onViewCreated reads
 * the loading ids and transitionToEndState reads the loaded or error ids. The dialog stays
 * non-cancellable until the end segment finishes, and on dismissal the result goes to a parent
 * fragment or activity that implements LoaderModalCallback.
 */
package com.mellevo.android.ui.common.view.loader

import android.animation.Animator
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieDrawable
import com.mellevo.android.R
import splitties.bundle.put

class LoaderModalFragment : DialogFragment() {

    /**
     * Set in onCreateView, so calling transitionToEndState before then throws because this
     * lateinit property is still unset.
     */
    private lateinit var view: LoaderModalView
    /**
     * Null until the button is clicked or an end state is chosen, and onDismiss reports nothing
     * while it is null; a later assignment replaces an earlier one.
     */
    private var result: LoaderModalCallback.Result? = null

    /**
     * Set once by transitionToEndState and never cleared, so a second call fails its require
     * check.
     */
    private var isTransitioningToEndState: Boolean = false

    /**
     * getInt yields 0 when no resource id was given, so 0 is turned into null to mean the view is
     * hidden.
     */
    private fun Int.nullIfZero(): Int? {
        return if (this == 0) null else this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = LoaderModalView(requireContext())
        return view.root
    }

    // The feature is requested before the dialog gets its content view.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view.apply {
            lottie.setAnimation(requireArguments().getInt("animationRes"))
            val loadingTitleRes = requireArguments().getInt("loadingTitleRes")
            // Only the loading text is optional; the loading title is always set.
            val loadingTextRes = requireArguments().getInt("loadingTextRes").nullIfZero()

            loadingTitleView.setText(loadingTitleRes)
            if (loadingTextRes == null) {
                loadingTextView.visibility = View.GONE
            } else {
                loadingTextView.setText(loadingTextRes)
                loadingTextView.visibility = View.VISIBLE
            }

            // A click records BUTTON_CLICKED, replacing any end-state result, and then dismisses.
            loadedButton.setOnClickListener {
                result = LoaderModalCallback.Result.BUTTON_CLICKED
                dismissAllowingStateLoss()
            }

            // Loop the loading segment of the animation until an end state is reached
            lottie.setMinAndMaxFrame(0, 118)
            // Infinite repeats make onAnimationRepeat fire at the end of each loop, which is where
            // the listener added in transitionToEndState switches segment.
            lottie.repeatCount = LottieDrawable.INFINITE
            lottie.playAnimation()
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog stays non-cancellable until the end-state segment has finished playing; a
        // restart once the end state is reached leaves it as the animation listener set it.
        if (!isTransitioningToEndState) isCancelable = false
        requireDialog().window!!.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog is full width and as tall as its content.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // A parent fragment that implements the callback wins over the activity, and if neither
        // does, the result is dropped.
        val callback: LoaderModalCallback? = ((parentFragment as? LoaderModalCallback)
                ?: (activity as? LoaderModalCallback))

        result?.let { callback?.onLoaderModalResult(it) }
        super.onDismiss(dialog)
    }

    /**
     * Call this at most once, after the view exists. The texts change at once, while the animation
     * switches only when the current loading loop ends.
     */
    fun transitionToEndState(isOkEndState: Boolean) {
        require(!isTransitioningToEndState)
        isTransitioningToEndState = true

        result =
            if (isOkEndState) LoaderModalCallback.Result.DISMISS_OK else LoaderModalCallback.Result.DISMISS_KO

        // With dismissOnLoaded, a success closes the dialog right away and reports DISMISS_OK, but
        // the view updates below still run.
        if (isOkEndState && requireArguments().getBoolean("dismissOnLoaded")) {
            dismissAllowingStateLoss()
        }

        view.apply {
            val loadedTitleRes = requireArguments().getInt(
                if (isOkEndState) "loadedTitleRes" else "errorTitleRes"
            ).nullIfZero()
            val loadedTextRes = requireArguments().getInt(
                if (isOkEndState) "loadedTextRes" else "errorTextRes"
            ).nullIfZero()
            // The error state looks up a null key, which holds no Int, so no button is shown on
            // error.
            val loadedButtonRes = requireArguments().getInt(
                if (isOkEndState) "loadedButtonRes" else null
            ).nullIfZero()

            if (loadedTitleRes == null) {
                loadedTitleView.visibility = View.GONE
            } else {
                loadedTitleView.setText(loadedTitleRes)
                loadedTitleView.visibility = View.VISIBLE
            }
            if (loadedTextRes == null) {
                loadedTextView.visibility = View.GONE
            } else {
                loadedTextView.setText(loadedTextRes)
                loadedTextView.visibility = View.VISIBLE
            }

            if (loadedButtonRes == null) {
                loadedButton.visibility = View.GONE
            } else {
                loadedButton.setText(loadedButtonRes)
                loadedButton.visibility = View.VISIBLE
            }

            lottie.addAnimatorListener(object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                // Fires after the single end segment finishes, because repeatCount is 0 by then,
                // and only then can the user cancel the dialog.
                override fun onAnimationEnd(animation: Animator) {
                    if (!isTransitioningToEndState) return
                    lottie.removeAnimatorListener(this)
                    isCancelable = true
                }

                // At the end of the current loading loop, play the success or error segment once
                override fun onAnimationRepeat(animation: Animator) {
                    // Success plays frames 238 to 390 and error plays frames 656 to 820, each
                    // once.
                    lottie.setMinAndMaxFrame(
                        if (isOkEndState) 238 else 656,
                        if (isOkEndState) 390 else 820
                    )
                    lottie.repeatCount = 0
                    setLoading(false)
                }
            })
        }

    }

    companion object {
        /**
         * The loading and error title ids are required, and each nullable id may be null to leave
         * its view hidden.
         */
        fun create(
            @StringRes loadingTitleRes: Int,
            @StringRes loadingTextRes: Int?,
            @StringRes loadedTitleRes: Int?,
            @StringRes loadedTextRes: Int?,
            @StringRes loadedButtonRes: Int?,
            @StringRes errorTitleRes: Int,
            @StringRes errorTextRes: Int?,
            @RawRes animationRes: Int = R.raw.lottie_loader_parma,
            dismissOnLoaded: Boolean = false
        ): LoaderModalFragment {
            return LoaderModalFragment().apply {
                arguments = Bundle().apply {
                    put("loadingTitleRes", loadingTitleRes)
                    put("loadingTextRes", loadingTextRes)

                    put("loadedTitleRes", loadedTitleRes)
                    put("loadedTextRes", loadedTextRes)
                    put("loadedButtonRes", loadedButtonRes)

                    put("errorTitleRes", errorTitleRes)
                    put("errorTextRes", errorTextRes)

                    put("animationRes", animationRes)
                    put("dismissOnLoaded", dismissOnLoaded)
                }
            }
        }
    }
}
