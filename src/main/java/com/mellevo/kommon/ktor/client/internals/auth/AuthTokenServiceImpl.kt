/*
 * Keeps a JWT and its refresh token in a file-backed string cache under two fixed keys, and renews
 * them through the token API. On construction it moves tokens found in an older HttpClient folder
 * into the cache and deletes that folder. refreshToken reads both cached values and sends them
 * with the app id. It stores the returned pair only when the call succeeds; a missing value or a
 * failed call yields false and leaves the cache as it was. clearTokens empties both keys and then
 * notifies the logout listener, if one is set.
 */
package com.mellevo.kommon.ktor.client.internals.auth

import com.mellevo.kommon.cache.FileCache
import com.mellevo.kommon.files.NotAFolderException
import com.mellevo.kommon.files.Path
import com.mellevo.kommon.files.delete
import com.mellevo.kommon.files.exists
import com.mellevo.kommon.files.file
import com.mellevo.kommon.files.native
import com.mellevo.kommon.files.read
import com.mellevo.kommon.ktor.client.auth.AuthApiEnv
import com.mellevo.kommon.ktor.client.auth.AuthConfig
import com.mellevo.kommon.ktor.client.auth.AuthTokenService
import com.mellevo.kommon.ktor.client.auth.LogoutListener
import com.mellevo.kommon.log.Log
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.internal.defaultSerializer
import kotlinx.serialization.modules.EmptyModule

internal class AuthTokenServiceImpl(
        val appId: String = AuthConfig.appId,
        env: AuthApiEnv = AuthConfig.let {
            /**
             * requireInitialized runs before atomicEnv is read, and the !! throws if atomicEnv is
             * still null.
             */
            it.requireInitialized()
            it.atomicEnv!!
        },
        val listener: LogoutListener? = AuthConfig.listener,
        val api: AuthTokenApi = AuthTokenApiImpl(env),
        val cache: FileCache<String> = FileCache(
                "HttpClientAuthentication",
                String::class.defaultSerializer()
                        ?: throw IllegalArgumentException("Serializer required for newSingleFileCache with name 'HttpClientAuthentication'"),
                EmptyModule
        )
) : AuthTokenService {

    val log = Log("AuthTokenService")

    init {
        // Moves tokens stored by the former file-based storage into the cache, then removes the old folder
        val folder = Path.FolderPath("HttpClient")
        val folderFile = folder.native
        if (folderFile.exists() && folderFile.isDirectory) {
            val tokenFile = folder.file("authenticationToken")
            val refreshTokenFile = folder.file("authenticationRefreshToken")
            if (tokenFile.exists()) {
                // Tokens read from the old files overwrite anything the cache already holds under
                // the same keys.
                setToken(tokenFile.read())
                tokenFile.delete()
            }
            if (refreshTokenFile.exists()) {
                setRefreshToken(refreshTokenFile.read())
                refreshTokenFile.delete()
            }
            val nativeFolder = folder.native
            if (!nativeFolder.isDirectory) {
                throw NotAFolderException(folder)
            }
            nativeFolder.deleteRecursively()
        }
    }

    override fun setTokens(token: String, refreshToken: String) {
        setToken(token)
        setRefreshToken(refreshToken)
    }

    override fun clearTokens() {
        cache.clear("authenticationToken")
        cache.clear("authenticationRefreshToken")
        // The listener is called only after both keys have been cleared.
        listener?.onLogout()
    }

    override fun getToken(): String? {
        return cache.getOrNull("authenticationToken")
    }

    override suspend fun refreshToken(): Boolean {
        // If either the token or the refresh token is missing, the method returns false without
        // any network call.
        val jwt = getToken() ?: return false

        val refreshToken = cache.getOrNull("authenticationRefreshToken") ?: return false

        val payload = AuthTokenApi.RefreshTokenPayload(appId, jwt, refreshToken)
        val response = try {
            api.refreshToken(payload)
        } catch (error: Throwable) {
            // A cancelled caller is no failed refresh: the tokens stay and the cancellation goes on.
            if (error is CancellationException) throw error
            // Any other error is logged and reported as false, so the previously stored tokens
            // stay in place.
            log.warning("Failed to refresh token", error)
            return false
        }
        // The new values are written only after a successful response, with the token stored
        // before the refresh token.
        setToken(response.token)
        setRefreshToken(response.refreshToken)
        return true
    }

    fun setToken(token: String) {
        cache.set("authenticationToken", token)
    }

    fun setRefreshToken(refreshToken: String) {
        cache.set("authenticationRefreshToken", refreshToken)
    }
}
