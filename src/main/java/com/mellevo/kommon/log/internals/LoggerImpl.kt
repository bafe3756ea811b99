/*
 * Holds the platform logger that every Log call goes through.
 */
package com.mellevo.kommon.log.internals

class LoggerImpl(val logger: PlatformLogger)
