package com.vallania.sdk.base.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class HashUtil {
    private HashUtil() {}

    /** Lower-case hex MD5 of the UTF-8 text, or "" when it cannot be made. */
    public static String hash(String text) {
        try {
            // A null text throws here and also gives "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // %02x keeps each byte's leading zero, so a digest always gives 32 characters.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
