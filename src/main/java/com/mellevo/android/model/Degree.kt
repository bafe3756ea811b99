/*
 * Fixed degree levels, each pairing a string id with a display string resource.
 */
package com.mellevo.android.model

import androidx.annotation.StringRes
import com.mellevo.android.R

enum class Degree(
    val id: String,
    @StringRes val nameRes: Int
) {
    /**
     * Declaration order sets the ordinal, from BAC_PRO up to BAC8.
     */
    BAC_PRO("bacpro", R.string.degree_bacpro),
    BAC("bac", R.string.degree_bac),
    BAC2("bac2", R.string.degree_bac2),
    BAC3("bac3", R.string.degree_bac3),
    BAC5("bac5", R.string.degree_bac5),
    BAC8("bac8", R.string.degree_bac8);

    companion object
}
