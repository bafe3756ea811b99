package com.mellevo.kommon.client.profile.internals

import com.mellevo.kommon.ktor.client.KtorClient
import io.ktor.client.HttpClient

// Creates the HTTP client of the profile API, only the second option set to true
object ProfileApiImplHttp2 : () -> HttpClient {
    /**
     * Every call runs KtorClient.create again; any reuse depends on that factory.
     */
    override fun invoke(): HttpClient = KtorClient.create(withAuth = true)
}
