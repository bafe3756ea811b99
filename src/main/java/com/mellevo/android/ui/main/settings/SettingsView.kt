/*
 * Builds a scrollable settings screen in code with the Splitties view DSL: a large heading, then
 * general, privacy, feedback and account sections of tappable ripple text rows divided by thin
 * gray lines. Each row is a public property so a caller can attach click handlers, since the class
 * wires no listeners itself. The row views are created first as property initializers, then
 * `content` stacks them in a vertical layout and `root` wraps that in a ScrollView. setLoggedIn
 * switches which rows are shown, and init calls it with false, so a new screen starts in the
 * logged-out state.
 */
package com.mellevo.android.ui.main.settings

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import com.mellevo.android.R
import com.mellevo.android.ui.common.view.ripple.RippleTextView
import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.scrollView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.verticalLayout
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent

/**
 * Implements Splitties Ui, so the textView, view and dip builders used below take their Context
 * from ctx, and root is the view a host attaches.
 */
class SettingsView(override val ctx: Context) : Ui {

    val titleView = textView {
        setText(R.string.main_settings_settings)
        textSize = 28f
        // The custom font is loaded only at runtime, not in the layout editor preview, which keeps
        // the default typeface.
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        // dip converts density-independent pixels to real pixels for the display, e.g. 20 at a
        // density of 2.0 gives 40 px.
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    /**
     * Section headers use bold 16sp text with 20dp above and only 5dp below, so each header sits
     * close to the first row of its section.
     */
    val generalTitleView = textView {
        setText(R.string.main_settings_general)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val paddingTop = dip(20)
        val paddingBottom = dip(5)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
    }
    /**
     * Shown only while logged out; setLoggedIn hides it once the user is logged in.
     */
    val loginTextView = view(::RippleTextView) {
        setText(R.string.main_settings_login)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    /**
     * Visible only when logged in, like the notifications, data download and account rows.
     */
    val emailTextView = view(::RippleTextView) {
        setText(R.string.main_settings_email)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    val notificationsTextView = view(::RippleTextView) {
        setText(R.string.main_settings_notifications)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    val privacyTitleView = textView {
        setText(R.string.main_settings_privacy)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val paddingTop = dip(20)
        val paddingBottom = dip(5)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
    }

    val tosTextView = view(::RippleTextView) {
        setText(R.string.main_settings_tos)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    val privacyPolicyTextView = view(::RippleTextView) {
        setText(R.string.main_settings_privacy_policy)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    val legalNoticeTextView = view(::RippleTextView) {
        setText(R.string.main_settings_legal_notice)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    /**
     * Its visibility follows the login state, unlike the other privacy rows, which stay visible.
     */
    val dataDownloadTextView = view(::RippleTextView) {
        setText(R.string.main_settings_download_data)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    val feedbackTitleView = textView {
        setText(R.string.main_settings_feedback)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val paddingTop = dip(20)
        val paddingBottom = dip(5)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
    }

    val rateTextView = view(::RippleTextView) {
        setText(R.string.main_settings_rate)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    val shareTextView = view(::RippleTextView) {
        setText(R.string.main_settings_share)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    val accountTitleView = textView {
        setText(R.string.main_settings_account)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val paddingTop = dip(20)
        val paddingBottom = dip(5)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
    }

    val deleteAccountTextView = view(::RippleTextView) {
        setText(R.string.main_settings_delete_account)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        setTextColor(context.color(R.color.wizNightBlue))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    val disconnectTextView = view(::RippleTextView) {
        setText(R.string.main_settings_logout)
        textSize = 16f
        if (!isInEditMode) setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium), Typeface.NORMAL)
        // This is the only row drawn in coral rather than night blue.
        setTextColor(context.color(R.color.wizCoral))
        val padding = dip(20)
        val horizontalPadding = dip(15)
        setPadding(horizontalPadding, padding, horizontalPadding, padding)
    }

    // Large separators span the whole width, the others are a short line.
    fun LinearLayout.addSeparator(large: Boolean = false): View {
        // add returns the view it inserted, which lets content keep the two account separators for
        // later visibility changes.
        return add(view(::View) {
            // Half-transparent gray: 255 * 0.5 = 127.5, which truncates to an alpha of 127.
            setBackgroundColor(ColorUtils.setAlphaComponent(context.color(R.color.gray), (255 * 0.5).toInt()))
        }, lParams(
            width = if (large) {
                matchParent
            } else {
                // The short line is 20dp wide. With the 15dp left margin it starts in line with
                // the rows' 15dp horizontal text padding.
                dip(20)
            },
            height = 1
        ) {
            // Both sizes get these margins, so a large separator spans the full width minus 15dp
            // on each side.
            leftMargin = dip(15)
            // This must follow the leftMargin assignment because it copies that value.
            rightMargin = leftMargin
        })
    }

    /**
     * Assigned only inside the content initializer. Reading it earlier throws
     * UninitializedPropertyAccessException, and the private setter stops outside code from
     * replacing it.
     */
    lateinit var accountSectionSeparator: View
        private set

    lateinit var accountSectionItemsSeparator: View
        private set

    /**
     * Short separators divide rows within a section, and large ones close the general, privacy and
     * feedback sections. Every row uses matchParent width so the ripple covers the whole line.
     */
    val content = verticalLayout {
        add(titleView, lParams(width = matchParent))
        add(generalTitleView, lParams(width = matchParent))
        add(loginTextView, lParams(width = matchParent))
        addSeparator()
        add(emailTextView, lParams(width = matchParent))
        addSeparator()
        add(notificationsTextView, lParams(width = matchParent))
        addSeparator(true)
        add(privacyTitleView, lParams(width = matchParent))
        add(tosTextView, lParams(width = matchParent))
        addSeparator()
        add(privacyPolicyTextView, lParams(width = matchParent))
        addSeparator()
        add(legalNoticeTextView, lParams(width = matchParent))
        addSeparator()
        add(dataDownloadTextView, lParams(width = matchParent))
        addSeparator(true)
        add(feedbackTitleView, lParams(width = matchParent))
        add(rateTextView, lParams(width = matchParent))
        addSeparator()
        add(shareTextView, lParams(width = matchParent))
        // This reference is kept because the separator before the account section must hide
        // together with that section when logged out.
        accountSectionSeparator = addSeparator(true)
        add(accountTitleView, lParams(width = matchParent))
        add(deleteAccountTextView, lParams(width = matchParent))
        // Kept so the line between delete account and log out hides with those rows.
        accountSectionItemsSeparator = addSeparator()
        add(disconnectTextView, lParams(width = matchParent))
    }

    /**
     * The ScrollView gets one child with matchParent width and wrapContent height, so the list can
     * grow taller than the screen and scroll.
     */
    override val root = scrollView {
        addView(
            content,
            FrameLayout.LayoutParams(matchParent, wrapContent)
        )
    }

    /**
     * Kotlin runs initializers in declaration order. This block must stay below content, because
     * setLoggedIn reads the lateinit separators that content assigns and would throw if run
     * earlier.
     */
    init {
        this.setLoggedIn(false)
    }

    /**
     * isVisible switches each view between VISIBLE and GONE, so hidden rows and lines take no
     * space. For loggedIn = true the login row goes and email, notifications, data download, the
     * account header, delete account, log out and their two separators appear. false reverses
     * every one of these. The remaining privacy and feedback rows are never touched, and repeated
     * calls with the same value change nothing.
     */
    fun setLoggedIn(loggedIn: Boolean) {
        loginTextView.isVisible = !loggedIn
        emailTextView.isVisible = loggedIn
        notificationsTextView.isVisible = loggedIn
        dataDownloadTextView.isVisible = loggedIn
        accountSectionSeparator.isVisible = loggedIn
        accountTitleView.isVisible = loggedIn
        deleteAccountTextView.isVisible = loggedIn
        accountSectionItemsSeparator.isVisible = loggedIn
        disconnectTextView.isVisible = loggedIn
    }
}
