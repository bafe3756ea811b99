/*
 * Model base that sends screen-view events to injected analytics, by default under the class name
 * cut before "Model"; for example, LoginModel reports Login.
 */
package com.mellevo.android.ui

import com.mellevo.android.model.AnalyticsService
import org.koin.core.inject

abstract class BaseModel : Mvp.Model {

    private val analytics: AnalyticsService by inject()

    private val screenName = this::class.simpleName!!.substringBefore("Model")

    override fun notifyScreenView(screenName: String) = analytics.notifyScreenView(screenName)
    override fun notifyScreenView() = notifyScreenView(screenName)
}
