/*
 * Picks a decoding by tag: base64 yields UTF-8 text, the pass-through tag returns the input as is,
 * and other tags or null give null.
 */
package p.haeg.adnetwork

import android.util.Base64
import java.nio.charset.StandardCharsets

object ContentDecoder {

    fun decodeContent(codeType: String?, content: String): String? {
        return when (codeType) {
            "base64" -> decodeBase64(content)
            "" -> content  // Already decoded content
            else -> null
        }
    }

    private fun decodeBase64(data: String): String {
        // Malformed base64 throws IllegalArgumentException, which reaches the caller.
        val decodedBytes = Base64.decode(data, Base64.DEFAULT)
        return String(decodedBytes, StandardCharsets.UTF_8)
    }
}
