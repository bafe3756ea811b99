/*
 * Koin factory for JobSightsService that needs no dependencies and returns a new
 * JobSightsServiceImpl, held as a single by the application.
 */
package com.mellevo.android

import com.mellevo.android.model.JobSightsService
import com.mellevo.android.model.JobSightsServiceImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object JobSightsServiceDefinition : (Scope, DefinitionParameters) -> JobSightsService {
    override fun invoke(scope: Scope,  params: DefinitionParameters): JobSightsService {
        return JobSightsServiceImpl()
    }
}
