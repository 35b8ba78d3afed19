/* Stand-in for the OM SDK's HTML session context: holds the partner and the WebView. */
package com.iab.omid.library.pradoco.adsession;

import android.webkit.WebView;

/**
 * The stub stores customReferenceData unchecked, while the OM SDK rejects values longer than 256
 * characters.
 */
public final class AdSessionContext {
    final Partner partner;
    final WebView webView;
    final String contentUrl;
    final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        if (partner == null || webView == null) throw new IllegalArgumentException("partner and webView are required");
        return new AdSessionContext(partner, webView, contentUrl, customReferenceData);
    }
}
