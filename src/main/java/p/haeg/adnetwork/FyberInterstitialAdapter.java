/*
 * Intercepts Fyber interstitial callbacks. Each availability resets state and builds a new adapter
 * through FyberInterstitialFactory from the manager, the wrapped ad, the placement, the
 * dispatcher, the listener and the bidding flag. No block check sits in this path, so the app
 * listener is told of availability right after the adapter hears of the load. A show first marks
 * the manager stopped and then reaches the adapter, and click and hide reach it as well.
 * Unavailability, show failure and request start go straight to the app listener.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

/**
 * Wraps a Fyber interstitial listener. It builds the verification handler when an ad becomes
 * available and forwards every event to the app's own listener, if one was given.
 */
public class FyberInterstitialAdapter extends AdWrapperBase<Object> {
    public final InterstitialListener externalListener;
    public final InterstitialListener listener = new InterstitialListener() {
        @Override
        public void onAvailable(@NonNull String placementId) {
            reset();
            // A new handler is built on each onAvailable and replaces the previous one.
            MediatorExtraData adInfo = new MediatorExtraData(AdSdk.FYBER, adRef.get(), AdFormat.INTERSTITIAL, placementId);
            // manager, dispatcher, adListener and bidding are not declared here and come from
            // AdWrapperBase; externalListener is the app's own listener and is kept apart.
            adapter = new FyberInterstitialFactory()
                    .createAdapter(new AdNetworkParams(manager, adInfo, adRef.get(), dispatcher, adListener, bidding));
            // The load is reported with the wrapped ad itself rather than a view.
            adapter.onAdLoaded(adRef.get());
            if (externalListener != null) externalListener.onAvailable(placementId);
        }

        @Override
        public void onUnavailable(@NonNull String placementId) {
            if (externalListener != null) externalListener.onUnavailable(placementId);
        }

        @Override
        public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            // The manager is marked stopped on every show, even when no adapter was ever built.
            manager.markStopped();
            // No ad or view is passed to onAdShown here, unlike the load above.
            if (adapter != null) adapter.onAdShown(null);
            if (externalListener != null) externalListener.onShow(placementId, impressionData);
        }

        @Override
        public void onShowFailure(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            if (externalListener != null) externalListener.onShowFailure(placementId, impressionData);
        }

        @Override
        public void onClick(@NonNull String placementId) {
            if (adapter != null) adapter.onAdClicked();
            if (externalListener != null) externalListener.onClick(placementId);
        }

        @Override
        public void onHide(@NonNull String placementId) {
            if (adapter != null) adapter.onAdClosed();
            if (externalListener != null) externalListener.onHide(placementId);
        }

        @Override
        public void onRequestStart(@NonNull String fairBidVersion, @NonNull String placementId) {
            if (externalListener != null) externalListener.onRequestStart(fairBidVersion, placementId);
        }
    };

    public FyberInterstitialAdapter(@NonNull MediationParams params) {
        super(params);
        // The cast fails at construction for a listener of another type; a null listener makes
        // every forward a no-op.
        this.externalListener = (InterstitialListener) params.getAdListener();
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
        // Returns the wrapping listener; its callbacks run only when it is the listener Fyber
        // calls.
        return listener;
    }
}
