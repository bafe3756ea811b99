/*
 * Maps the app's Path values onto java.io.File under the app's files or cache folder. It then
 * creates folders and reads, writes or deletes text files there, turning entries of the wrong kind
 * into the package's own exceptions.
 */
package com.mellevo.kommon.files

import java.io.File
import splitties.init.appCtx

/**
 * The file on the device: components below the app's files folder, or its cache folder when
 * temporary. A FolderPath without components is that folder itself.
 */
val Path.native: File
    get() = File(if (temporary) appCtx.cacheDir else appCtx.filesDir, components.joinToString(File.separator))

/**
 * The new file path keeps the folder's temporary flag, so it lands in the same base folder.
 */
fun Path.FolderPath.file(name: String): Path.FilePath = Path.FilePath(components + name, temporary)

/**
 * Creates the folder; only with recursive are missing parent folders created too.
 */
fun Path.FolderPath.create(recursive: Boolean) {
    val folder = native
    if (folder.isFile) throw NotAFolderException(this)
    // mkdir and mkdirs return false when the folder already exists, so that case fails only if the
    // path is still not a directory. The failure names the parent folder as the one not found.
    if (!(if (recursive) folder.mkdirs() else folder.mkdir()) && !folder.isDirectory) {
        throw FolderNotFoundException(Path.FolderPath(components.dropLast(1), temporary))
    }
}

fun Path.FilePath.exists(): Boolean = native.isFile

/**
 * The whole file as UTF-8 text.
 */
fun Path.FilePath.read(): String {
    val file = native
    if (file.isDirectory) throw NotAFileException(this)
    if (!file.exists()) throw FileNotFoundException(this)
    return file.readText()
}

/**
 * Replaces the file's content, creating it and its parent folders when missing.
 */
fun Path.FilePath.write(text: String) {
    val file = native
    if (file.isDirectory) throw NotAFileException(this)
    file.parentFile?.mkdirs()
    file.writeText(text)
}

/**
 * Does nothing when the file does not exist.
 */
fun Path.FilePath.delete() {
    val file = native
    if (file.isDirectory) throw NotAFileException(this)
    file.delete()
}
