package com.vallania.sdk.base.common.mraid;

import android.content.Intent;
import android.net.Uri;

import com.vallania.sdk.base.common.VallaNiaAds;

/**
 * An MRAID ad opens a URL: from the SDK's browser, outside the app; from the ad, as the ad's click,
 * and a web page also in the SDK's browser when the browser agent is in-app.
 */
public final class OpenUrlEvent implements Runnable {
    public final MraidAdView mraidView;
    public final boolean external;
    public final String url;

    public OpenUrlEvent(MraidAdView mraidView, boolean external, String url) {
        this.mraidView = mraidView;
        this.external = external;
        this.url = url;
    }

    @Override
    public void run() {
        // A null URL is dropped, and no click is reported for it.
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (external) {
            // NEW_TASK is required because the context need not be an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mraidView.getContext().startActivity(intent);
            return;
        }
        boolean webPage = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        // Store links never go to the in-app browser.
        boolean storePage = "play.google.com".equals(uri.getHost()) || "market.android.com".equals(uri.getHost());
        if (webPage && !storePage && VallaNiaAds.getBrowserAgent() == VallaNiaAds.BrowserAgent.IN_APP) {
            // The result is ignored, so the click is reported even when no browser could be shown.
            mraidView.controller.openInApp(url);
        }
        if (mraidView.adListener != null) {
            mraidView.adListener.onAdClick(url);
        }
    }
}
