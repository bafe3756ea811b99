package com.mellevo.kommon.cache

/**
 * Ties one fixed key to the given cache.
 */
class SingleCache<T>(private val cache: Cache<T>, private val key: String)
