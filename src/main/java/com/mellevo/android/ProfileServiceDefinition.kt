package com.mellevo.android

import com.mellevo.android.model.ProfileService
import com.mellevo.android.model.ProfileServiceImpl
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.profile.ProfileApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Both APIs must be registered in the same module. Otherwise the first get of ProfileService
 * fails.
 */
object ProfileServiceDefinition : (Scope, DefinitionParameters) -> ProfileService {
    override fun invoke(scope: Scope,  params: DefinitionParameters): ProfileService {
        val api: AuthApi = scope.get()
        val api1: ProfileApi = scope.get()
        return ProfileServiceImpl(api, api1)
    }
}
