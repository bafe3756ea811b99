/*
 * Base throwable that carries an optional legend and per-tab metadata maps. context() adds pairs
 * to the tab named by contextTabName, and AndroidBugsnagWrapper copies legend and tabs into the
 * report.
 */
package com.mellevo.kommon.bugsnag

import com.mellevo.kommon.atomic.AtomicDelegate

abstract class BugsnagException(
    message: String? = null,
    cause: Throwable? = null,
    val legend: String? = null,
    val contextTabName: String = "Context"
) : Throwable(message, cause) {

    @Suppress("MemberVisibilityCanBePrivate", "JoinDeclarationAndAssignment") // Is accessed by bugsnag
    internal var tabs by AtomicDelegate(emptyMap<String, Map<String, Any?>>())

    fun context(key: String, value: Any?) {
        val entry = mapOf(key to value)
        // Example: context("a", 1) then context("b", 2) leaves the Context tab as {a=1, b=2}, and
        // a repeated key replaces its earlier value.
        tabs += contextTabName to (tabs[contextTabName]?.plus(entry) ?: entry)
    }

}
