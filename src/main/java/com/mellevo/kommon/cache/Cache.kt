/*
 * Key-value cache contract; KEY_REGEX accepts only non-empty runs of word characters.
 */
package com.mellevo.kommon.cache

interface Cache<T> {
    fun getOrNull(key: String): T?
    fun set(key: String, value: T)
    fun clear(key: String)

    companion object {
        val KEY_REGEX = Regex("""^\w+$""")
    }
}
