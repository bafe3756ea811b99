/*
 * Stand-in for Splitties' permissions module: checks a runtime permission, asks for it through a
 * headless fragment and suspends until the user answers, and opens the app's settings page.
 */
package splitties.permissions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import splitties.init.appCtx
import kotlin.coroutines.resume

fun hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(appCtx, permission) == PackageManager.PERMISSION_GRANTED

sealed class PermissionRequestResult {
    object Granted : PermissionRequestResult()
    sealed class Denied : PermissionRequestResult() {
        object CanAskAgain : Denied()
        /** The user ticked "don't ask again": only the settings page can grant it now. */
        object DoNotAskAgain : Denied()
    }
}

/** Asks for [permission] once [lifecycle] is resumed, and returns the user's answer. */
suspend fun requestPermission(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    permission: String
): PermissionRequestResult {
    if (hasPermission(permission)) return PermissionRequestResult.Granted
    lifecycle.awaitResumed()
    val fragment = PermissionRequestFragment()
    fragmentManager.beginTransaction().add(fragment, PermissionRequestFragment.TAG).commitNow()
    try {
        return when {
            fragment.request(permission) -> PermissionRequestResult.Granted
            fragment.shouldShowRequestPermissionRationale(permission) -> PermissionRequestResult.Denied.CanAskAgain
            else -> PermissionRequestResult.Denied.DoNotAskAgain
        }
    } finally {
        fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
    }
}

/** Opens this app's settings page and returns once the user is back (the lifecycle resumed again). */
suspend fun Activity.openApplicationDetailsSettingsAndAwaitResumed(lifecycle: Lifecycle) {
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    suspendCancellableCoroutine<Unit> { continuation ->
        var paused = false
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_PAUSE) paused = true
                if (event == Lifecycle.Event.ON_RESUME && paused) {
                    lifecycle.removeObserver(this)
                    continuation.resume(Unit)
                }
            }
        }
        lifecycle.addObserver(observer)
        continuation.invokeOnCancellation { lifecycle.removeObserver(observer) }
    }
}

private suspend fun Lifecycle.awaitResumed() {
    if (currentState.isAtLeast(Lifecycle.State.RESUMED)) return
    suspendCancellableCoroutine<Unit> { continuation ->
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    removeObserver(this)
                    continuation.resume(Unit)
                }
            }
        }
        addObserver(observer)
        continuation.invokeOnCancellation { removeObserver(observer) }
    }
}

/** Headless fragment that asks the system for one permission and hands back the answer. */
class PermissionRequestFragment : Fragment() {
    private val answer = CompletableDeferred<Boolean>()

    @Suppress("DEPRECATION")
    internal suspend fun request(permission: String): Boolean {
        requestPermissions(arrayOf(permission), REQUEST_CODE)
        return answer.await()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE) {
            answer.complete(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    internal companion object {
        const val TAG = "splitties.permissions.PermissionRequestFragment"
        const val REQUEST_CODE = 1
    }
}
