/*
 * Builds the lost-password screen in code with the Splitties view DSL: a title, a description, an
 * outlined email field and a filled reset button stacked in a padded white card, which sits inside
 * a padded frame exposed as root. Each widget is a property initializer, so declaration order
 * matters: content adds titleView, descriptionView, emailField and resetButton, and all four must
 * already be built when it runs. emailFieldInput is assigned only while emailField is being built,
 * so it holds a value once construction has passed that property. Custom fonts are loaded only at
 * runtime and never in the layout editor preview.
 */
package com.mellevo.android.ui.connect.recover

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mellevo.android.R
import com.mellevo.android.ui.common.res.drawable.RoundableBackgroundDrawable

import splitties.dimensions.dip
import splitties.resources.color
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.lParams
import splitties.views.dsl.core.linearLayout
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.material.MaterialComponentsStyles
import splitties.views.dsl.material.addInput
import splitties.views.generateViewId
import splitties.views.horizontalPadding
import splitties.views.padding
import splitties.views.textColor
import splitties.views.verticalPadding

class LostPasswordView(override val ctx: Context) : Ui {

    val material = MaterialComponentsStyles(ctx)

    val titleView = textView {
        setText(R.string.lost_password_title)
        textSize = 22f
        // In the layout editor preview no font is loaded and the view keeps its default typeface;
        // the same guard appears on every widget here.
        if (!isInEditMode) {
            setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.NORMAL)
        }
        textColor = color(R.color.wizNightBlue)
        setGravity(Gravity.CENTER_HORIZONTAL)
    }

    val descriptionView = textView {
        setText(R.string.lost_password_description)
        textSize = 14f
        if (!isInEditMode) {
            setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
        }
        // Adds no extra pixels and multiplies each line's height by 1.15, loosening the multi-line
        // description.
        setLineSpacing(0f, 1.15f)
        textColor = color(R.color.wizNightBlue)
        setGravity(Gravity.CENTER_HORIZONTAL)
    }

    lateinit var emailFieldInput: TextInputEditText

    val emailField: TextInputLayout = material.textInputLayout.outlinedBox {
        id = View.NO_ID
        if (!isInEditMode) {
            setTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL))
        }
        hint = ctx.resources.getString(R.string.lost_password_email_hint)
        // A one-space helper text turns the helper line on, so room for a message is kept under
        // the box even when there is nothing to say.
        helperText = " "
        // addInput creates the inner TextInputEditText with a freshly generated id and returns it,
        // which gives callers direct access to the typed text through emailFieldInput.
        emailFieldInput = addInput(generateViewId()) {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            textSize = 15f
            if (!isInEditMode) {
                setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_regular), Typeface.NORMAL)
            }
            textColor = color(R.color.wizNightBlue)
            setMaxLines(1)
            // The keyboard offers a Done action, which fits a single-line field that is the only
            // input on the screen.
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
    }

    val resetButton = material.button.filled {
        id = View.NO_ID
        textSize = 18f
        if (!isInEditMode) {
            setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_semi_bold), Typeface.NORMAL)
        }
        setAllCaps(false)
        // A state list uses the first state set that matches: enabled gives frozen-green text and
        // disabled gives dark frozen green; the background tint below follows the same pattern
        // with night-blue shades.
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(color(R.color.wizFrozenGreen), color(R.color.wizDarkFrozenGreen))
            )
        )
        backgroundTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
            intArrayOf(color(R.color.wizNightBlue), color(R.color.wizLightNightBlue))
        )
        cornerRadius = dip(10)
        rippleColor = ColorStateList.valueOf(color(R.color.wizFrozenGreen))
        verticalPadding = dip(24)
        horizontalPadding = dip(36)
        letterSpacing = 0f
        clipToOutline = false
        setText(R.string.lost_password_button)
        // Uniform auto-sizing scales the label to fit the button on its single line, so the 18f
        // set above is not a fixed size.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        setMaxLines(1)
    }

    val content = linearLayout {
        id = View.NO_ID
        background = RoundableBackgroundDrawable(Color.WHITE)
        padding = dip(20)
        orientation = LinearLayout.VERTICAL
        // Animates children of the card as they change, for example when the email field grows or
        // shrinks.
        layoutTransition = LayoutTransition()
        gravity = Gravity.CENTER_HORIZONTAL
        add(titleView, lParams { width = matchParent })
        add(descriptionView, lParams {
            width = matchParent
            topMargin = dip(15)
        })
        add(emailField, lParams {
            width = matchParent
            topMargin = dip(15)
        })
        add(resetButton, lParams {
            width = matchParent
            topMargin = dip(5)
        })
    }

    /**
     * The outer frame adds another 20dp of padding around the card; the card spans the width and
     * wraps its height.
     */
    override val root = frameLayout {
        id = View.NO_ID
        padding = dip(20)
        add(content, lParams { width = matchParent })
    }

}
