/*
 * Shows a KeyboardSafeFieldView as a full-screen dialog with a transparent background and the
 * keyboard forced visible. onCreateView builds the view in the "theme" argument's theme. Then
 * onViewCreated makes a back press or a tap on the root dismiss the dialog, and focuses the input.
 */
package com.mellevo.android.ui.common.view.field

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.mellevo.android.ui.BaseDialogFragment

open class KeyboardSafeFieldDialogFragment : BaseDialogFragment() {

  lateinit var view: KeyboardSafeFieldView
    private set

  companion object {
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // This needs fragment arguments, because requireArguments throws without them. A missing
    // "theme" key reads as 0.
    view = KeyboardSafeFieldView(
      ContextThemeWrapper(
        requireContext(),
        requireArguments().getInt("theme")
      )
    )
    return view.root
  }

  override fun onStart() {
    super.onStart()
    requireDialog().window!!.apply {
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    this.view.apply {
      // Back is caught before the keyboard receives it (see KeyboardInterceptorConstraintLayout).
      // As a result, one back press dismisses the dialog instead of only hiding the keyboard.
      onBackPressed = { dismissAllowingStateLoss() }
      root.setOnClickListener { dismissAllowingStateLoss() }
      textFieldInput.requestFocus()
    }
  }
}
