/*
 * Error for a missing folder, naming its path in the message.
 */
package com.mellevo.kommon.files

class FolderNotFoundException(path: Path.FolderPath) : FileException("Folder does not exist: $path")
