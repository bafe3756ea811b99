/*
 * Severity levels for log messages, declared from VERBOSE up to ERROR.
 */
package com.mellevo.kommon.log

enum class Level {
    VERBOSE, DEBUG, INFO, WARNING, ERROR
}
