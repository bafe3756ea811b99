package com.mellevo.kommon.cache

import com.mellevo.kommon.atomic.AtomicDelegate

class MemoryCache<T> : Cache<T> {
    /**
     * The map is replaced as a whole on each change, never mutated in place.
     */
    internal var cache by AtomicDelegate(emptyMap<String, T>())

    override fun getOrNull(key: String): T? {
        return try {
            cache[key]
        } catch (e: ClassCastException) {
            throw IllegalStateException("Cached value of incorrect type found for key $key. Are you using multiple keys of different type with the same String key?", e)
        }
    }

    override fun set(key: String, value: T) {
        // Setting an existing key replaces its value. The lock keeps a concurrent change from
        // being lost.
        synchronized(this) { cache += key to value }
    }

    override fun clear(key: String) {
        // Clearing an absent key leaves the map unchanged.
        synchronized(this) { cache -= key }
    }

    companion object {
        internal var allMemoryCaches by AtomicDelegate(mapOf<String, Any>())
    }
}

/**
 * The memory cache of that name, shared by every caller that asks for the same name.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getMemoryCache(name: String): MemoryCache<T> = synchronized(MemoryCache) {
    MemoryCache.allMemoryCaches[name] as MemoryCache<T>?
        ?: MemoryCache<T>().also { MemoryCache.allMemoryCaches += name to it }
}
