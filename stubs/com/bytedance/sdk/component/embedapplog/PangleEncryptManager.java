// Stand-in for Pangle SDK's PangleEncryptManager (only the members this tree calls).
package com.bytedance.sdk.component.embedapplog;

import android.util.Pair;

public class PangleEncryptManager {
    public static Pair<Integer, String> decryptType4(String message) {
        // The stand-in does not know the SDK's type-4 encryption, so it decrypts nothing.
        throw new UnsupportedOperationException("type-4 decryption is not part of the stand-in");
    }
}
