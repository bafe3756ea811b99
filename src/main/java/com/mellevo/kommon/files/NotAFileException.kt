/*
 * Error raised when a folder sits where a file path points.
 */
package com.mellevo.kommon.files

class NotAFileException(path: Path.FilePath) : FileException("Found folder at path of file: $path")
