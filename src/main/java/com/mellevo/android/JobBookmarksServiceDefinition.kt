/*
 * Koin factory for JobBookmarksService that uses neither the scope nor the parameters and returns
 * a fresh JobBookmarksServiceImpl, which the application keeps as a single.
 */
package com.mellevo.android

import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.model.JobBookmarksServiceImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object JobBookmarksServiceDefinition : (Scope, DefinitionParameters) -> JobBookmarksService {
    override fun invoke(scope: Scope,  params: DefinitionParameters): JobBookmarksService {
        return JobBookmarksServiceImpl()
    }
}
