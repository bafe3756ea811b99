/*
 * Small Context and Fragment helpers: one loads a font through ResourcesCompat, the other reads a
 * picked document's display name and size from its content provider. The name falls back to the
 * URI's last path segment, or an empty string, when the query gives no cursor, no row or no name
 * column.
 */
package com.mellevo.android.extension

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.provider.OpenableColumns
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

fun Context.font(@FontRes id: Int): Typeface? = ResourcesCompat.getFont(this, id)

/**
 * The display name and the size in bytes of a picked document; the size is null when the provider
 * does not know it.
 */
fun Fragment.getFileNameAndSize(uri: Uri): Pair<String, Int?> {
    // The use block closes the cursor on every path, including the early return inside it.
    requireContext().contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            val name = if (nameIndex >= 0) cursor.getString(nameIndex) else null
            val size = if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) cursor.getInt(sizeIndex) else null
            return (name ?: uri.lastPathSegment.orEmpty()) to size
        }
    }
    return uri.lastPathSegment.orEmpty() to null
}
