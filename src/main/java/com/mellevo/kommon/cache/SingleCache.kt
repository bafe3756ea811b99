/*
 * Fixes one key on a Cache so callers read, write or clear that entry alone.
 */
package com.mellevo.kommon.cache

class SingleCache<T>(private val cache: Cache<T>, private val key: String) {
    fun getOrNull(): T? = cache.getOrNull(key)

    fun set(value: T) = cache.set(key, value)

    fun clear() = cache.clear(key)
}
