/*
 * Wraps a Java AtomicReference that is built from the initial value and reached through the atomic
 * field.
 */
package com.mellevo.kommon.atomic

import java.util.concurrent.atomic.AtomicReference as JavaAtomicReference

class AtomicReference<T>(initial: T) {

    @Suppress("JoinDeclarationAndAssignment")
    val atomic: JavaAtomicReference<T>

    init {
        atomic = JavaAtomicReference(initial)
    }

}
