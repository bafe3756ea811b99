/*
 * Base Throwable for file errors, carrying an optional message and cause.
 */
package com.mellevo.kommon.files

open class FileException(message: String? = null, cause: Throwable? = null) : Throwable(message, cause)
