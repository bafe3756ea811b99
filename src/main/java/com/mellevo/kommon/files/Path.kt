/*
 * Models a file-system location as name components plus a temporary flag, in folder and file
 * kinds.
 */
package com.mellevo.kommon.files

import java.io.File

sealed class Path(val components: List<String>, val temporary: Boolean) {

    init {
        // Each component must be non-empty, else construction throws IllegalArgumentException.
        require(components.none { it.isEmpty() }) {
            "Cannot create Path with an empty component (components: $components)"
        }
    }

    override fun toString(): String {
        // Folders get a trailing separator, e.g. native's absolute path plus "/" on Unix.
        return native.absolutePath + if (this is FolderPath) File.separatorChar else ""
    }

    class FolderPath(components: List<String>, temporary: Boolean) : Path(components, temporary) {
        constructor(vararg components: String) : this(components.toList(), false)

        companion object
    }

    class FilePath(components: List<String>, temporary: Boolean) : Path(components, temporary) {
        init {
            // Unlike FolderPath, a FilePath needs at least one component.
            require(components.isNotEmpty()) { "Cannot create and empty FilePath" }
        }

        companion object
    }

    companion object
}
