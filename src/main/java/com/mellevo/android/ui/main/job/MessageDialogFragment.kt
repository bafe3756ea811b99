/*
 * Shows a dialog with a full-size multi-line text field, pre-filled with a message, and passes the
 * edited text to the parent fragment on back. Typed text is saved under the same "currentMessage"
 * key that onViewCreated reads first, so edits survive recreation.
 */
package com.mellevo.android.ui.main.job

import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.mellevo.android.ui.common.view.field.KeyboardSafeFieldDialogFragment

class MessageDialogFragment() : KeyboardSafeFieldDialogFragment() {

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val v = this.view
        outState.putString("currentMessage", v.textFieldInput.text?.toString())
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val hintId: Int = arguments!!.getInt("hintId")
        // A missing "currentMessage" argument throws here.
        val defaultCurrentMessage = arguments!!.getString("currentMessage")!!

        // Saved text wins over the argument.
        val currentMessage = savedInstanceState?.getString("currentMessage") ?: defaultCurrentMessage

        val v = this.view

        // Make the dialog larger
        v.suggestionsView.visibility = View.GONE
        v.textFieldInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        v.textFieldInput.maxLines = Integer.MAX_VALUE
        v.textFieldInput.setLines(100)

        val textFieldLayoutParams = v.textField.layoutParams as ConstraintLayout.LayoutParams
        // Height 0 means match constraints, so the field's height comes from its constraints.
        textFieldLayoutParams.height = 0
        v.textField.layoutParams = textFieldLayoutParams

        val textFieldContainerLayoutParams =
            v.textFieldContainer.layoutParams as ConstraintLayout.LayoutParams
        textFieldContainerLayoutParams.height = 0
        textFieldContainerLayoutParams.startToStart = 0
        textFieldContainerLayoutParams.endToEnd = 0
        // 0 is the parent id, so the container is pinned to all four parent edges and fills the
        // dialog.
        textFieldContainerLayoutParams.topToTop = 0
        textFieldContainerLayoutParams.bottomToBottom = 0
        v.textFieldContainer.layoutParams = textFieldContainerLayoutParams

        v.textField.hint = context!!.resources.getString(hintId)

        val textFieldInputText = v.textFieldInput.text
        if (textFieldInputText != null) {
            // Replaces the content inside the existing Editable.
            textFieldInputText.clear()
            textFieldInputText.append(currentMessage)
        }

        // Text goes out only if the parent implements MessageCallback; the dialog is dismissed
        // either way, even after state has been saved.
        v.onBackPressed = {
            val txt = this.view.textFieldInput.text!!.toString()

            val parent = (parentFragment as? MessageCallback)
            parent?.onMessage(txt)
            dismissAllowingStateLoss()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
