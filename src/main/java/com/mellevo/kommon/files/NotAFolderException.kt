/*
 * Error raised when a file sits where a folder path points.
 */
package com.mellevo.kommon.files

class NotAFolderException(path: Path.FolderPath) : FileException("Found file at path of folder: $path")
