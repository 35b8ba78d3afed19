/*
 * Checks that text is Base64 by decoding it with Android's Base64 and matching its characters.
 */
package com.vallania.sdk.base.common.webview;

import android.text.TextUtils;
import android.util.Base64;

public final class Base64Checker {
    private Base64Checker() {}

    /** Whether the text is non-empty Base64. */
    public static boolean isBase64(String text) {
        if (TextUtils.isEmpty(text)) return false;
        try {
            Base64.decode(text, Base64.DEFAULT);
            // Both the decode and the character pattern must pass; the pattern admits whitespace,
            // padding and the URL-safe - and _ as well as the standard alphabet.
            return text.trim().matches("[A-Za-z0-9+/=\\s_-]+");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
