/*
 * Keeps values both in a memory cache and as JSON files in a cache folder named after the cache.
 * Reads are served from memory when possible, and otherwise loaded from the key's file and copied
 * into memory. Writes and clears update memory first, then the file. The memory cache is looked up
 * by name, so FileCache instances with the same name share in-memory values.
 */
package com.mellevo.kommon.cache

import com.mellevo.kommon.atomic.AtomicDelegate
import com.mellevo.kommon.files.FileNotFoundException
import com.mellevo.kommon.files.Path
import com.mellevo.kommon.files.create
import com.mellevo.kommon.files.delete
import com.mellevo.kommon.files.file
import com.mellevo.kommon.files.read
import com.mellevo.kommon.files.write
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerialModule

class FileCache<T>(private val name: String, private val serializer: KSerializer<T>, serialModule: SerialModule) : Cache<T> {

    private val json = Json(context = serialModule)
    private val memoryCache: MemoryCache<T> = getMemoryCache(name)
    private val directory = Path.FolderPath("cache", name)
    private var memoryCacheFullySynchronized by AtomicDelegate(false)

    init {
        // The name becomes a folder name, so only word characters are allowed.
        require(Cache.KEY_REGEX.matches(name)) { "Invalid file cache name: $name (should match /^\\w+$/)" }
        directory.create(true)
    }

    override fun getOrNull(key: String): T? {
        val valueFromMemory = memoryCache.getOrNull(key)
        if (valueFromMemory != null) {
            return valueFromMemory
        }
        return try {
            val text = fileFor(key).read()
            val valueFromFile = json.parse(serializer, text)
            // Storing the parsed value means later reads of this key skip the file.
            memoryCache.set(key, valueFromFile)
            valueFromFile
        } catch (_: FileNotFoundException) {
            null
        }
    }

    override fun set(key: String, value: T) {
        memoryCache.set(key, value)
        fileFor(key).write(json.stringify(serializer, value))
    }

    override fun clear(key: String) {
        memoryCache.clear(key)
        fileFor(key).delete()
    }

    private fun fileFor(key: String) = directory.file("$key.cache")
}
