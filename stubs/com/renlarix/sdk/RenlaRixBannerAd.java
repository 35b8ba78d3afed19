/*
 * Stand-in for the renlarix ad SDK, which no registry serves (members the APS bidder adapter calls only). A plain banner view: a bidding token (the ad markup) loads at once and renders; an empty one
 * is no fill. Events arrive on the main thread.
 */
package com.renlarix.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Objects;

public class RenlaRixBannerAd extends FrameLayout {
    public enum AdSize { BANNER_320x50, BANNER_300x250, BANNER_728x90 }

    public interface Listener {
        void onAdClicked();
        void onAdCollapsed();
        void onAdError(AdError adError);
        void onAdExpanded();
        void onAdExpired();
        void onAdLoaded();
        void onAdNotFilled();
        void onAdRendered();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private Listener listener;
    private boolean destroyed;

    public RenlaRixBannerAd(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = Objects.requireNonNull(adSize, "adSize");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAdFromBiddingToken(String token) {
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (token == null || token.isEmpty()) {
                listener.onAdNotFilled();
                return;
            }
            listener.onAdLoaded();
            listener.onAdRendered();
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
