/*
 * Controls a FairBid rewarded ad through a single listener object, which getState exposes. On
 * onAvailable it builds mediator data and an adapter through FyberHandlerFactory and stores it as
 * loadedAd. Later click, hide and show callbacks are forwarded to that adapter. Each callback then
 * passes the event on to the app's own RewardedListener, taken from the mediation params, whenever
 * that listener is present.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class RewardedAdController2 extends AdWrapperBase<FyberRewardedAd> {
    @Nullable
    public AdEventListener2 loadedAd;
    /**
     * Cast from the params' ad listener, so a listener of another type fails with
     * ClassCastException in the constructor.
     */
    public final RewardedListener externalListener;
    /**
     * Built as a field initializer before the constructor assigns externalListener; each callback
     * reads that field when it fires, not when the listener is created.
     */
    public final RewardedListener listener = new RewardedListener() {
        @Override
        public void onAvailable(@NonNull String placementId) {
            // Resets the wrapper before building a new adapter for the newly available ad.
            reset();
            // Bid data and the extra argument are passed as null here.
            MediatorExtraData adInfo = createAdInfo((FyberRewardedAd) adRef.get(), (String) null, (Object) null);

            adapter = new FyberHandlerFactory()
                    .createAdapter(new AdNetworkParams(manager, adInfo, adRef.get(), dispatcher, adListener, bidding));

            // Assigned even when the factory returns null, so later click, hide and show calls
            // then do nothing for this ad.
            loadedAd = adapter;
            if (adapter != null) {
                adapter.onAdLoaded(adRef.get());
            }
            if (externalListener != null) {
                externalListener.onAvailable(placementId);
            }
        }

        @Override
        public void onUnavailable(@NonNull String placementId) {
            if (externalListener != null) {
                externalListener.onUnavailable(placementId);
            }
        }

        @Override
        public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            // The manager is marked stopped before the shown notification runs; safeRun wraps that
            // notification.
            manager.markStopped();
            ClassAvailability.safeRun(this::onShowCompleted);

            if (externalListener != null) {
                externalListener.onShow(placementId, impressionData);
            }
        }

        @Override
        public void onShowFailure(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            if (externalListener != null) {
                externalListener.onShowFailure(placementId, impressionData);
            }
        }

        @Override
        public void onClick(@NonNull String placementId) {
            if (loadedAd != null) {
                loadedAd.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onClick(placementId);
            }
        }

        @Override
        public void onHide(@NonNull String placementId) {
            if (loadedAd != null) {
                loadedAd.onAdClosed();
            }
            if (externalListener != null) {
                externalListener.onHide(placementId);
            }
        }

        @Override
        public void onRequestStart(@NonNull String fairBidVersion, @NonNull String placementId) {
            if (externalListener != null) {
                externalListener.onRequestStart(fairBidVersion, placementId);
            }
        }

        @Override
        public void onCompletion(@NonNull String placementId, boolean completed) {
            if (externalListener != null) {
                externalListener.onCompletion(placementId, completed);
            }
        }

        private void onShowCompleted() {
            if (loadedAd != null) {
                loadedAd.onAdShown(null);
            }
        }
    };

    public RewardedAdController2(@NonNull MediationParams params) {
        super(params);
        // Must be set before initialize, since the listener forwards every event through this
        // field.
        this.externalListener = (RewardedListener) params.getAdListener();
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
        return listener;
    }

    @NonNull
    public MediatorExtraData createAdInfo(FyberRewardedAd ad, String s, Object o) {
        // Built for FYBER with REWARDED format and the ad's own placement id; s becomes the bid
        // data and o is unused.
        MediatorExtraData adInfo2 = new MediatorExtraData(AdSdk.FYBER, ad, AdFormat.REWARDED, ad.getPlacementId());
        adInfo2.setBidData(s);
        return adInfo2;
    }
}
