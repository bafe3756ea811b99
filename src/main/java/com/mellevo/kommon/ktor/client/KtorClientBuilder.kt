/*
 * Collects client options, then build() makes an HttpClient that installs LogFeature and
 * AuthFeature when enabled and always JsonFeature with a kotlinx serializer.
 */
package com.mellevo.kommon.ktor.client

import com.mellevo.kommon.ktor.client.internals.auth.AuthFeature
import com.mellevo.kommon.ktor.client.internals.log.LogFeature
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

class KtorClientBuilder {
    internal var hasLogging = true
    internal var hasAuthentication = false
    internal var serializerConfig: KotlinxSerializer.() -> Unit = {}
    internal var clientConfig: HttpClientConfig<*>.() -> Unit = {}

    internal fun build(): HttpClient {
        return HttpClient {
            if (hasLogging) install(LogFeature)
            if (hasAuthentication) install(AuthFeature)
            install(JsonFeature) {
                val json = Json(JsonConfiguration.Stable.copy(strictMode = false))
                KotlinxSerializer(json).apply {
                    // serializerConfig runs on the serializer before it is assigned, so its
                    // changes apply to the one in use.
                    serializerConfig()
                    serializer = this
                }
            }

            // Runs last, after all features are installed, so caller settings follow the defaults.
            clientConfig()
        }
    }
}
