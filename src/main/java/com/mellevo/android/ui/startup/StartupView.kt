/*
 * Builds the startup screen as one image view showing the splash drawable, scaled uniformly to
 * fill the view and cropped at its edges.
 */
package com.mellevo.android.ui.startup

import android.content.Context
import android.widget.ImageView
import com.mellevo.android.R
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.imageView

class StartupView(override val ctx: Context) : Ui {
    override val root = imageView {
        setImageResource(R.drawable.bg_splash)
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
}
