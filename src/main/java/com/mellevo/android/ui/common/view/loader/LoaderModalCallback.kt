/*
 * A host implements this to learn how the loader modal was closed.
 */
package com.mellevo.android.ui.common.view.loader

interface LoaderModalCallback {
    fun onLoaderModalResult(result: Result)

    enum class Result {
        DISMISS_OK, DISMISS_KO, BUTTON_CLICKED
    }
}
