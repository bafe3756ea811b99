/*
 * View extensions that wrap click, text-change and focus callbacks in the app's listener classes,
 * plus a setter that writes text into a TextInputLayout's inner EditText. onTextChanged adds a
 * watcher, while safeOnClick and onUnfocused replace the view's single click or focus listener.
 */
package com.mellevo.android.extension

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.mellevo.android.ui.common.view.listener.OnTextChangedListener
import com.mellevo.android.ui.common.view.listener.SafeOnClickListener

/**
 * Runs [action] on click, ignoring clicks within 500 ms of the last accepted one.
 */
fun View.safeOnClick(action: () -> Unit) = setOnClickListener(SafeOnClickListener(500, action))

fun TextView.onTextChanged(action: (String) -> Unit) = addTextChangedListener(OnTextChangedListener(action))

/**
 * Runs [action] each time the view loses the focus.
 */
fun View.onUnfocused(action: () -> Unit) = setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) action() }

/**
 * Does nothing when the layout holds no EditText.
 */
fun TextInputLayout.setText(text: CharSequence?) {
    editText?.setText(text)
}
