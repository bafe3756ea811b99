/*
 * Contract for a backend that writes one message at a level.
 */
package com.mellevo.kommon.log.internals

import com.mellevo.kommon.log.Level

interface PlatformLogger {
    fun log(level: Level, message: String, error: Any?)
}
