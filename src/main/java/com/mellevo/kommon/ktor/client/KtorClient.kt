/*
 * Builds an HttpClient through KtorClientBuilder from the given options, then sets clientCreated
 * to true.
 */
package com.mellevo.kommon.ktor.client

import com.mellevo.kommon.atomic.AtomicDelegate
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.features.json.serializer.KotlinxSerializer

object KtorClient {

    /**
     * Starts false and is set after each successful build; nothing here resets it.
     */
    internal var clientCreated by AtomicDelegate(false)

    fun create(
        hasLogging: Boolean = true,
        hasAuthentication: Boolean = false,
        serializerConfig: KotlinxSerializer.() -> Unit = {},
        clientConfig: HttpClientConfig<*>.() -> Unit = {}
    ): HttpClient {
        return KtorClientBuilder().apply {
            // Builder defaults match these parameters' defaults, so only differing values are
            // written.
            if (!hasLogging) this.hasLogging = false
            if (hasAuthentication) this.hasAuthentication = true
            this.serializerConfig = serializerConfig
            this.clientConfig = clientConfig
        }.build().also { clientCreated = true }
    }
}
