/*
 * Error for a missing file, naming its path in the message.
 */
package com.mellevo.kommon.files

class FileNotFoundException(path: Path.FilePath) : FileException("File does not exist: $path")
