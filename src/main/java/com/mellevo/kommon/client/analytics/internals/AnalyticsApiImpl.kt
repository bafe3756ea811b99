/*
 * Records each screen view both in Firebase Analytics and as a JSON POST to the collect endpoint
 * under the environment's base URL. configure must run exactly once before collectScreenView,
 * because it fills the lateinit fields that every event reads. setUser can be called at any time
 * to change the user id and type copied into later events, which start as a visitor with no id.
 */
package com.mellevo.kommon.client.analytics.internals

import com.google.firebase.analytics.FirebaseAnalytics
import com.mellevo.kommon.client.analytics.AnalyticsApi
import com.mellevo.kommon.client.analytics.GoogleAnalytics
import com.mellevo.kommon.client.analytics.internals.model.CollectEvent
import com.mellevo.kommon.client.analytics.internals.model.CollectPayload
import com.mellevo.kommon.client.analytics.model.AnalyticsUserType
import com.mellevo.kommon.ktor.client.KtorClient
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import splitties.init.appCtx

internal class AnalyticsApiImpl(env: AnalyticsApiEnv) : AnalyticsApi {

    private val baseUrl = env.baseUrl
    /**
     * The HTTP client is built on the first screen view, not when this object is constructed.
     */
    private val http: HttpClient by lazy { KtorClient.create() }

    private var configured = false
    private lateinit var applicationName: String
    private lateinit var applicationVersion: String
    private lateinit var trackingId: String
    private lateinit var uniqUserId: String
    private var userId: String? = null
    private var userType: AnalyticsUserType = AnalyticsUserType.VISITOR

    init {
        // Starts tracking the resumed activity now, before the first screen view needs it.
        GoogleAnalytics.currentActivity
    }

    override suspend fun collectScreenView(screenName: String) {
        // This check runs first so the lateinit fields below are never read before they are set.
        require(configured) { "'configure' should be called once before 'collectScreenView'" }
        val userTypeSerializeName = userType.serialName

        val event = CollectEvent(
            applicationName,
            applicationVersion,
            screenName,
            trackingId,
            userTypeSerializeName,
            userId,
            uniqUserId
        )
        // Firebase receives the screen before the POST, so it is recorded even if the request then
        // throws.
        FirebaseAnalytics.getInstance(appCtx).setCurrentScreen(GoogleAnalytics.currentActivity!!, screenName, null)

        http.post<Unit>("$baseUrl/collect") {
            contentType(ContentType.Application.Json)
            // Each call sends a payload holding exactly one event.
            body = CollectPayload(listOf(event))
        }
    }

    override fun configure(applicationName: String, applicationVersion: String, trackingId: String, uniqUserId: String) {
        // A second call throws IllegalStateException instead of overwriting the stored values.
        if (configured) error("Cannot configure Analytics more than once")
        this.applicationName = applicationName
        this.applicationVersion = applicationVersion
        this.trackingId = trackingId
        this.uniqUserId = uniqUserId
        this.configured = true
    }

    override fun setUser(userId: String?, userType: AnalyticsUserType) {
        // A null id is allowed only with VISITOR, and a non-null id only with another type; a
        // mismatch throws IllegalArgumentException before either field changes.
        if (userId == null) require(userType == AnalyticsUserType.VISITOR) { "A non-visitor user should have an id" }
        if (userId != null) require(userType != AnalyticsUserType.VISITOR) { "A visitor should not have an id" }
        this.userId = userId
        this.userType = userType
    }

    companion object
}
