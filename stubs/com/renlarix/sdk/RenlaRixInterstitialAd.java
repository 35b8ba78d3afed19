/*
 * Stand-in for the renlarix ad SDK, which no registry serves (members the APS bidder adapter calls only). A plain full-screen ad: a bidding token (the ad markup) loads at once, an empty one is no
 * fill; shown, it renders and is closed straight away, as if the user closed it. Events arrive on
 * the main thread.
 */
package com.renlarix.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RenlaRixInterstitialAd {
    public interface Listener {
        void onAdClicked();
        void onAdClosed();
        void onAdError(AdError adError);
        void onAdExpired();
        void onAdLoaded();
        void onAdNotFilled();
        void onAdRendered();
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    Listener listener;
    private boolean loaded;

    public RenlaRixInterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAdFromBiddingToken(String token) {
        handler.post(() -> {
            loaded = token != null && !token.isEmpty();
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(); else listener.onAdNotFilled();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd() {
        if (!loaded) {
            if (listener != null) listener.onAdError(new AdError("Ad not loaded"));
            return;
        }
        loaded = false;
        handler.post(() -> {
            listener.onAdRendered();
            whileShown();
            listener.onAdClosed();
        });
    }

    void whileShown() {
    }
}
