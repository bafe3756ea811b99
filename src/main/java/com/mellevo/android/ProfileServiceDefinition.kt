/*
 * Koin factory for ProfileService that takes the registered AuthApi and ProfileApi from the scope
 * and passes both to ProfileServiceImpl.
 */
package com.mellevo.android

import com.mellevo.android.model.ProfileService
import com.mellevo.android.model.ProfileServiceImpl
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.profile.ProfileApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ProfileServiceDefinition : (Scope, DefinitionParameters) -> ProfileService {
    override fun invoke(scope: Scope,  params: DefinitionParameters): ProfileService {
        // scope.get throws if the type is not registered. Because both APIs are singles, this
        // service shares the same instances as every other consumer.
        val authApi: AuthApi = scope.get()
        val profileApi: ProfileApi = scope.get()
        return ProfileServiceImpl(authApi, profileApi)
    }
}
