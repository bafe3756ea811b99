/*
 * Reindents JSON text character by character without parsing or validating it: whitespace outside
 * strings is dropped, commas and opening brackets start new lines, and each nesting level adds
 * three spaces. Raw newlines, carriage returns and tabs inside strings are written as escapes.
 */
package com.mellevo.kommon.json

object JsonPrettyPrinter {

    val jsonFirstChars = arrayOf('{', '[')

    fun prettyPrint(raw: String): String {

        val trimmed = raw.trim()
        // Blank input is returned unchanged and untrimmed.
        if (trimmed.isEmpty()) return raw

        // Other input must start with { or [, else check throws IllegalStateException.
        check(trimmed.first() in jsonFirstChars) {
            "Trying to pretty print json not starting with ${jsonFirstChars.joinToString("")}"
        }

        var pretty = ""
        var inString = false
        var indent = ""
        var indentLevel = 0
        var previousChar: Char? = null
        trimmed.forEachIndexed { index, char ->
            when {
                inString -> {
                    pretty += when (char) {
                        '\n' -> "\\n"
                        '\r' -> "\\r"
                        '\t' -> "\\t"
                        else -> char
                    }
                    // A quote closes the string unless an odd run of backslashes precedes it:
                    // "a\\" ends with an escaped backslash, so its last quote closes it.
                    if (char == '"' && (index - 1 downTo 0).takeWhile { trimmed[it] == '\\' }.size % 2 == 0) {
                        inString = false
                    }
                }
                char.isWhitespace() -> Unit // Ignore
                char == '"' -> {
                    pretty += "$char"
                    inString = true
                }
                char == ',' -> {
                    pretty += "$char"
                    // After a comma the next item starts on a new line at the current indent.
                    pretty += "\n$indent"
                }
                char == ':' -> pretty += "$char "
                char == '{' || char == '[' -> {
                    pretty += "$char\n"
                    indent += "   "
                    indentLevel += 1
                    pretty += indent
                }
                char == '}' || char == ']' -> {
                    // An empty object or array is closed on the same line as it was opened
                    val emptyJson = (char == '}' && previousChar == '{') || (char == ']' && previousChar == '[')
                    if (emptyJson) {
                        // "{}" is "{\n   " after the opening brace; dropping the indent and
                        // newline (4 chars) leaves "{", so the result is "{}".
                        pretty = pretty.dropLast(indent.length + 1)
                        pretty += "$char"
                        indent = "   ".repeat(--indentLevel)
                    } else {
                        // A non-empty close, e.g. "[1]", yields "[\n   1\n]" with the bracket back
                        // at the outer indent.
                        indent = "   ".repeat(--indentLevel)
                        pretty += "\n$indent"
                        pretty += "$char"
                    }
                }
                else -> pretty += "$char"
            }
            // Only characters outside strings are recorded, so brackets inside string values never
            // trigger the empty-object case.
            if (!inString && !char.isWhitespace()) previousChar = char
        }
        return pretty
    }
}
