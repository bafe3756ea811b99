package com.mellevo.android.ui.main.search

import android.content.Context
import splitties.views.generateViewId
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.frameLayout

class SearchView(override val ctx: Context, savedContainerId: Int? = null) : Ui {

    /**
     * The id is generated once, before root is built, so child transactions can target this
     * container. After recreation it is the saved one, where the restored children go back.
     */
    val containerId = savedContainerId ?: generateViewId()

    override val root = frameLayout {
        id = containerId
    }
}
