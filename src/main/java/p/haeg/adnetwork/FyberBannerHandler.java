/*
 * Intercepts Fyber banner callbacks so that each load builds a session from the wrapped banner and
 * its placement before anyone else hears of it. When checkAdapter returns true the load stops
 * there, so neither the session callback nor the app listener is told. Show and click reach the
 * session callback, if one is set, before the app listener, and request start goes straight to the
 * app. The callbacks run only when the listener returned by getState is the one the banner calls.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerListener;

/**
 * Wraps a Fyber banner listener: a load in the app's FyberBannerWrapper goes through a session
 * before the app listener is told.
 */
public class FyberBannerHandler extends AdWrapperBase<FyberBannerWrapper> {
    public final BannerListener externalListener;
    public final BannerListener listener = new BannerListener() {
        @Override
        public void onLoad(@NonNull String placementId) {
            // Every load, a repeated one too, runs reset and builds a fresh session from the
            // current wrapped banner.
            reset();
            MediatorExtraData adInfo = new MediatorExtraData(AdSdk.FYBER, adRef.get(), AdFormat.BANNER, placementId);
            AdSessionBase session = AdNetworkRouter.INSTANCE.createHandler(createBlockResult(adRef.get(), adInfo, "FyberBanner"));
            if (checkAdapter(session, AdFormat.BANNER)) return;
            adapter = session.getCallback();
            // The session callback hears of the load with the session's ad view before the app
            // listener does.
            if (adapter != null) adapter.onAdLoaded(session.getAdView());
            if (externalListener != null) externalListener.onLoad(placementId);
        }

        @Override
        public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            // With no session callback set, as before any passing load, a show reaches only the
            // app listener.
            if (adapter != null) adapter.onAdShown(adRef.get());
            if (externalListener != null) externalListener.onShow(placementId, impressionData);
        }

        @Override
        public void onClick(@NonNull String placementId) {
            if (adapter != null) adapter.onAdClicked();
            if (externalListener != null) externalListener.onClick(placementId);
        }

        @Override
        public void onRequestStart(@NonNull String placementId) {
            if (externalListener != null) externalListener.onRequestStart(placementId);
        }
    };

    public FyberBannerHandler(@NonNull MediationParams params) {
        super(params);
        // The cast fails at construction if the app's listener is not a BannerListener; a null one
        // is kept, and every forward then skips it.
        this.externalListener = (BannerListener) params.getAdListener();
        initialize();
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void attachCallbacks() {
    }

    @Override
    public void registerBlockingListener() {
    }

    @Nullable
    @Override
    public Object getState() {
        // Hands back the wrapping listener, which the app sets on its Fyber banner.
        return listener;
    }
}
