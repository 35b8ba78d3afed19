package com.cymevia.sdk.server

import java.io.InputStream
import java.nio.charset.Charset

object StreamToStringConverter {
    /**
     * Reads the whole stream in the given charset (UTF-8 when null), with its line breaks unless
     * dropLineBreaks. Returns null when reading fails.
     */
    @JvmStatic
    fun readStream(input: InputStream, charset: String?, dropLineBreaks: Boolean): String? {
        return try {
            // use closes the stream even when reading fails; an unknown charset name also ends in
            // null.
            val text = input.use { String(it.readBytes(), if (charset == null) Charsets.UTF_8 else Charset.forName(charset)) }
            // Both \n and \r are removed, so \r\n line ends leave nothing.
            if (dropLineBreaks) text.replace("\n", "").replace("\r", "") else text
        } catch (e: Exception) {
            null
        }
    }
}
