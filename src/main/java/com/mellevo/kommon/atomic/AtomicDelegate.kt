/*
 * Backs a delegated property with the wrapper from AtomicReference.kt, so each read and write of
 * the property is a get or set on the Java atomic reference.
 */
package com.mellevo.kommon.atomic

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AtomicDelegate<T>(initial: T) : ReadWriteProperty<Any?, T> {

    @Suppress("JoinDeclarationAndAssignment")
    val atomic: AtomicReference<T>

    init {
        atomic = AtomicReference(initial)
    }

    /**
     * Goes through two levels: first the wrapper's atomic field, then the Java reference inside
     * it.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        atomic.atomic.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
        atomic.atomic.set(value)

}
