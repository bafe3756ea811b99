package com.mellevo.kommon.client.profile.internals

import com.mellevo.kommon.ktor.client.KtorClient
import io.ktor.client.HttpClient

/**
 * Creates the HTTP client of the profile API, with authentication. Every call creates a new client.
 */
internal fun createHttpClient(): HttpClient = KtorClient.create(hasAuthentication = true)
