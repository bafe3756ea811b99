/*
 * Adapts TextWatcher to one callback that gets the field's current text on every change.
 */
package com.mellevo.android.ui.common.view.listener

import android.text.Editable
import android.text.TextWatcher

class OnTextChangedListener(val action: (String) -> Unit) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null sequence reaches the action as an empty string.
        action(s?.toString() ?: "")
    }

}
