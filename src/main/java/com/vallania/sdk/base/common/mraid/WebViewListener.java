package com.vallania.sdk.base.common.mraid;

/**
 * Told when an MRAID page fails to load.
 */
public interface WebViewListener {
    /**
     * isCritical is true when the main frame failed; what is the WebView error code.
     */
    void onError(boolean isCritical, String errorDescription, String currentUrl, int what);
}
