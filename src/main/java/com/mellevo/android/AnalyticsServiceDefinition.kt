/*
 * Koin factory for AnalyticsService that ignores the scope and parameters and builds an
 * AnalyticsServiceImpl with no dependencies; MellevoApplication registers it as a single.
 */
package com.mellevo.android

import com.mellevo.android.model.AnalyticsService
import com.mellevo.android.model.AnalyticsServiceImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AnalyticsServiceDefinition : (Scope, DefinitionParameters) -> AnalyticsService {
    override fun invoke(scope: Scope,  params: DefinitionParameters): AnalyticsService {
        return AnalyticsServiceImpl()
    }
}
