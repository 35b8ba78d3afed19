package com.cymevia.general.utils

import java.security.MessageDigest

object EncoderUtils {
    /**
     * SHA-1 of the UTF-8 bytes, as 40 lowercase hex digits.
     */
    @JvmStatic
    fun SHA1(text: String): String {
        val digest = MessageDigest.getInstance("SHA-1").digest(text.toByteArray(Charsets.UTF_8))
        // %02x keeps the leading zero of each byte, so the 20 digest bytes always give exactly 40
        // digits.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
