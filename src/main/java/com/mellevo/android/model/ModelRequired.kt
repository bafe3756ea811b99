package com.mellevo.android.model

import kotlin.reflect.KProperty1

/**
 * The value of a property that the app model cannot do without; a ModelError when it is null.
 */
fun <T : Any, R : Any> modelRequired(model: T, property: KProperty1<T, R?>): R =
    property.get(model) ?: throw ModelError(model, "Missing required ${property.name}", null)
