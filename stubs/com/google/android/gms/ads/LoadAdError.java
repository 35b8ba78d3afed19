// Stand-in for Google Mobile Ads SDK's LoadAdError (only the members this tree calls).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
