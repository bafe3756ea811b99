/*
 * Starts the app: it sets up crash reporting and the time-zone backport, configures authentication
 * with a logout callback, and then declares thirteen Koin singles for the API clients and model
 * services. The logout callback is built as a property before onCreate runs, but it is a
 * KoinComponent that resolves its services lazily. It therefore reaches Koin only when a logout
 * fires, after startKoin has run. On either kind of logout it clears job sights, logs the profile
 * out and resets the analytics user.
 */
package com.mellevo.android

import androidx.multidex.MultiDexApplication
import com.bugsnag.android.Bugsnag
import com.jakewharton.threetenabp.AndroidThreeTen
import com.mellevo.android.model.AnalyticsService
import com.mellevo.android.model.JobBookmarksService
import com.mellevo.android.model.JobSightsService
import com.mellevo.android.model.ProfileService
import com.mellevo.kommon.bugsnag.Bugsnag as KommonBugsnag
import com.mellevo.kommon.bugsnag.internals.AndroidBugsnagWrapper
import com.mellevo.kommon.client.account.AccountApi
import com.mellevo.kommon.client.algolia.Algolia
import com.mellevo.kommon.client.analytics.AnalyticsApi
import com.mellevo.kommon.client.auth.AuthApi
import com.mellevo.kommon.client.file.FileApi
import com.mellevo.kommon.client.job.JobApi
import com.mellevo.kommon.client.opsevent.OpsEventApi
import com.mellevo.kommon.client.place.PlaceApi
import com.mellevo.kommon.client.profile.ProfileApi
import com.mellevo.kommon.ktor.client.auth.AuthApiEnv
import com.mellevo.kommon.ktor.client.auth.AuthConfig
import com.mellevo.kommon.ktor.client.auth.LogoutListener
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.inject
import org.koin.dsl.module
import splitties.init.appCtx

class MellevoApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        // Bugsnag is started first, so that failures in the setup steps below can be reported. Its
        // release stage is the same BuildConfig.ENV string that every client definition matches
        // against its Env keys, so reports carry that environment.
        Bugsnag.init(this)
        Bugsnag.setReleaseStage(BuildConfig.ENV)
        // Routes error reporting from the shared library through the Android Bugsnag client that
        // was initialised just above.
        KommonBugsnag.setup(AndroidBugsnagWrapper)
        // Loads the ThreeTenABP time-zone data, which has to happen before any code uses
        // zone-aware time types.
        AndroidThreeTen.init(this)

        // Authentication has to be configured once, before any KtorClient exists
        val env = AuthApiEnv.of(BuildConfig.ENV)
        // logoutListener is a property initializer, so it already exists when onCreate runs.
        // No user is signed in at launch, so there is no app-supplied token.
        AuthConfig.setup(env, "YOUR_APP_ID", logoutListener)

        // The modules only declare these definitions. Koin invokes each one when its type is first
        // resolved, so an unknown BuildConfig.ENV surfaces at that first use, not here.
        startKoin {
            androidContext(appCtx)
            modules(module {
                single<AccountApi>(definition = AccountApiDefinition)
                single<Algolia>(definition = AlgoliaDefinition)
                single<AnalyticsApi>(definition = AnalyticsApiDefinition)
                single<AuthApi>(definition = AuthApiDefinition)
                single<FileApi>(definition = FileApiDefinition)
                single<JobApi>(definition = JobApiDefinition)
                single<OpsEventApi>(definition = OpsEventApiDefinition)
                single<PlaceApi>(definition = PlaceApiDefinition)
                single<ProfileApi>(definition = ProfileApiDefinition)
                single<AnalyticsService>(definition = AnalyticsServiceDefinition)
                single<JobBookmarksService>(definition = JobBookmarksServiceDefinition)
                single<JobSightsService>(definition = JobSightsServiceDefinition)
                // ProfileServiceDefinition fetches AuthApi and ProfileApi from this same module,
                // so both of those entries must stay registered.
                single<ProfileService>(definition = ProfileServiceDefinition)
            })
        }
    }

    /**
     * Both interfaces are needed here: LogoutListener for the AuthConfig callback, and
     * KoinComponent so that inject can reach the global Koin context.
     */
    private val logoutListener = object : LogoutListener, KoinComponent {

        // This object is created while the Application is being constructed, before startKoin.
        // Wrapping the lookups in lazy delays resolution until cleanup first runs, when Koin
        // exists.
        private val analytics by lazy { inject<AnalyticsService>().value }
        private val jobSights by lazy { inject<JobSightsService>().value }
        private val profile by lazy { inject<ProfileService>().value }

        // A user-initiated logout and an unexpected one lead to identical cleanup.
        override fun onLogout() = cleanup()
        override fun onUnexpectedLogout() = cleanup()

        // The first call to cleanup is also where these three singles get created, if nothing else
        // has requested them before.
        private fun cleanup() {
            jobSights.clear()
            profile.logout()
            // Passing null tells analytics that no user is signed in any more.
            analytics.notifyUserChanged(null)
        }
    }

    companion object
}
