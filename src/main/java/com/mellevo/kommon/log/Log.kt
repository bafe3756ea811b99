package com.mellevo.kommon.log

import com.mellevo.kommon.atomic.AtomicDelegate
import com.mellevo.kommon.log.internals.AndroidLogger
import com.mellevo.kommon.log.internals.LoggerImpl

/**
 * Every message goes to the Android log first, then to each handler in Log.handlers.
 */
class Log(name: String) {
    private val impl = LoggerImpl(AndroidLogger(name))

    // Uses the simple name of the instance's class as the logger name
    constructor(instance: Any) : this(
            instance::class.simpleName
                    ?: throw IllegalArgumentException("Logger container type '${instance::class}' has no name")
    )

    fun debug(message: String) {
        impl.logger.log(Level.DEBUG, message, null)
    }

    /**
     * error is passed through unchanged; only a Throwable is attached to the Android log entry.
     */
    fun error(message: String, error: Any?) {
        impl.logger.log(Level.ERROR, message, error)
    }

    fun warn(message: String, error: Any?) {
        impl.logger.log(Level.WARNING, message, error)
    }

    /**
     * Shared by every Log instance; assign a new set to add or remove a handler.
     */
    companion object {
        // Extra handlers called for every logged message
        internal var handlers: Set<(Level, String, Any?) -> Unit>
                by AtomicDelegate<Set<(Level, String, Any?) -> Unit>>(emptySet())
    }
}
