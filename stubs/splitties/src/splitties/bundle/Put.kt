/*
 * Stand-in for Splitties' bundle module: Bundle.put, which picks the typed put for a value.
 */
package splitties.bundle

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

fun Bundle.put(key: String, value: Any?) {
    // Arrays reach putSerializable here, whereas Splitties' put uses putIntArray and the other
    // typed array puts.
    when (value) {
        null -> putString(key, null)
        is Boolean -> putBoolean(key, value)
        is Byte -> putByte(key, value)
        is Char -> putChar(key, value)
        is Short -> putShort(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        is Double -> putDouble(key, value)
        is String -> putString(key, value)
        is CharSequence -> putCharSequence(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
        else -> throw IllegalArgumentException("Type ${value.javaClass} of $key can't be put in a Bundle")
    }
}
