/*
 * Stand-in for Splitties' bundle module: a BundleSpec object declares typed properties that read
 * and write a Bundle (an Intent's extras) under the property names, inside withExtras/putExtras.
 */
package splitties.bundle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import kotlin.reflect.KProperty

abstract class BundleSpec {
    @PublishedApi
    internal var currentBundle: Bundle? = null

    internal val bundle: Bundle
        get() = currentBundle ?: throw IllegalStateException("BundleSpec used outside of withExtras or putExtras")
}

/** A non-null property: reading one that is not in the bundle throws. */
object BundleDelegate {
    operator fun <T> getValue(thisRef: BundleSpec, property: KProperty<*>): T {
        val bundle = thisRef.bundle
        check(bundle.containsKey(property.name)) { "Property ${property.name} is not in the bundle" }
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        return bundle.get(property.name) as T
    }

    operator fun <T> setValue(thisRef: BundleSpec, property: KProperty<*>, value: T) {
        thisRef.bundle.put(property.name, value)
    }
}

/** A nullable property: reading one that is not in the bundle gives null. */
object BundleOrNullDelegate {
    operator fun <T> getValue(thisRef: BundleSpec, property: KProperty<*>): T? {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        return thisRef.bundle.get(property.name) as T?
    }

    operator fun <T> setValue(thisRef: BundleSpec, property: KProperty<*>, value: T?) {
        thisRef.bundle.put(property.name, value)
    }
}

@Suppress("unused")
fun BundleSpec.bundle() = BundleDelegate

@Suppress("unused")
fun BundleSpec.bundleOrNull() = BundleOrNullDelegate

@PublishedApi
internal inline fun <Spec : BundleSpec, R> Spec.withBundle(bundle: Bundle, block: Spec.() -> R): R {
    val previous = currentBundle
    currentBundle = bundle
    try {
        return block()
    } finally {
        currentBundle = previous
    }
}

/** Runs [block] with [spec] reading this activity's intent extras. */
inline fun <Spec : BundleSpec, R> Activity.withExtras(spec: Spec, block: Spec.() -> R): R =
    spec.withBundle(intent.extras ?: Bundle(), block)

/** Adds to this intent's extras what [block] sets on [spec]. */
inline fun <Spec : BundleSpec> Intent.putExtras(spec: Spec, block: Spec.() -> Unit) {
    val extras = Bundle()
    spec.withBundle(extras, block)
    putExtras(extras)
}
