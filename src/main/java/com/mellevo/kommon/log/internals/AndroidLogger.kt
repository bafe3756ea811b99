/*
 * Writes each message to the Android log, tagged with the logger name, then passes it to every
 * handler in Log.handlers.
 */
package com.mellevo.kommon.log.internals

import android.util.Log as AndroidLog
import com.mellevo.kommon.log.Level

class AndroidLogger(val name: String) : PlatformLogger {
    override fun log(level: Level, message: String, error: Any?) {
        // A non-Throwable error only triggers this warning. The as? casts below then drop it, so
        // handlers still receive it but the Android log does not.
        if (error != null && error !is Throwable) {
            AndroidLog.w("Log", "Unsupported error type: ${error::class.java.simpleName}")
        }
        when (level) {
            Level.VERBOSE -> AndroidLog.v(name, message, error as? Throwable)
            Level.DEBUG -> AndroidLog.d(name, message, error as? Throwable)
            Level.INFO -> AndroidLog.i(name, message, error as? Throwable)
            Level.WARNING -> AndroidLog.w(name, message, error as? Throwable)
            Level.ERROR -> AndroidLog.e(name, message, error as? Throwable)
        }
        com.mellevo.kommon.log.Log.handlers.forEach { handler ->
            handler.invoke(level, message, error)
        }
    }
}
