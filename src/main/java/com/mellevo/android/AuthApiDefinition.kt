package com.mellevo.android

import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.auth.internals.AuthApiImpl
import com.mellevo.kommon.ktor.client.auth.AuthApiEnv
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds AuthApi with the same BuildConfig.ENV env that the application passes to AuthConfig.
 */
object AuthApiDefinition : (Scope, DefinitionParameters) -> AuthApi {
    override fun invoke(scope: Scope,  params: DefinitionParameters): AuthApi {
        return AuthApiImpl(AuthApiEnv.of(BuildConfig.ENV))
    }
}
