/*
 * Gives each caller a named logger whose helpers fix a level and pass the message and optional
 * error to impl.logger. AndroidLogger writes each call to the Android log and then runs the shared
 * handlers.
 */
package com.mellevo.kommon.log

import com.mellevo.kommon.atomic.AtomicDelegate
import com.mellevo.kommon.log.internals.AndroidLogger
import com.mellevo.kommon.log.internals.LoggerImpl
import com.mellevo.kommon.log.internals.PlatformLogger

class Log(name: String) {
    /**
     * Each Log instance wraps its own AndroidLogger, using name as the tag.
     */
    private val impl = LoggerImpl(AndroidLogger(name))

    // Uses the simple name of the instance's class as the logger name
    constructor(instance: Any) : this(
            instance::class.simpleName
                    ?: throw IllegalArgumentException("Logger container type '${instance::class}' has no name")
    )

    val logger: PlatformLogger
        get() = impl.logger

    fun log(level: Level, message: String, error: Any?) {
        impl.logger.log(level, message, error)
    }

    fun info(message: String) {
        impl.logger.log(Level.INFO, message, null)
    }

    fun debug(message: String) {
        impl.logger.log(Level.DEBUG, message, null)
    }

    /**
     * error defaults to null, so error("x") logs at ERROR with no throwable.
     */
    fun error(message: String, error: Any? = null) {
        impl.logger.log(Level.ERROR, message, error)
    }

    fun warn(message: String, error: Any?) {
        impl.logger.log(Level.WARNING, message, error)
    }

    fun warning(message: String, error: Any?) = warn(message, error)

    fun e(message: String, error: Any?) = error(message, error)

    /**
     * The message lambda is invoked right away, before the platform logger sees the call.
     */
    fun e(error: Throwable, message: () -> String) = error(message(), error)

    fun w(message: String) = warn(message, null)

    /**
     * The Set type is read-only, so adding a handler means assigning a new set. AndroidLogger
     * reads it after every write.
     */
    companion object {
        // Extra handlers called for every logged message
        internal var handlers: Set<(Level, String, Any?) -> Unit>
                by AtomicDelegate<Set<(Level, String, Any?) -> Unit>>(emptySet())
    }
}
