/*
 * Builds a reportable model exception whose context holds the message and the source object's
 * string form.
 */
package com.mellevo.android.model

import com.mellevo.kommon.bugsnag.BugsnagException

class ModelError(
		source: Any,
		message: String,
		cause: Throwable?
) : BugsnagException(message, cause, source::class.simpleName!!) {
	init {
		context("message", message)
		context("source", "$source")
	}
}
