/*
 * Stands between a Mintegral banner view and the publisher. bannerListener takes over the view's
 * banner listener, feeds load, show, click and close events into an AdEventWrapper, then passes
 * each event to the publisher's listener from the params. A successful load resets state and
 * builds a fresh AdEventWrapper, so each load starts a new session.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

/**
 * Wraps a Mintegral banner view. Its own listener sits between the SDK and the publisher's
 * listener passed in through the params, and every callback is forwarded.
 */
public class MintegralBannerHandler extends AdWrapperBase<MBBannerView> {

    @Nullable
    public BannerAdListener listener;

    public MintegralBannerHandler(@NonNull MediationParams params) {
        super(params);
        // Only a BannerAdListener is kept. Any other listener in the params leaves listener null,
        // and events then reach the wrapper but are forwarded to no one.
        if (params.getAdListener() instanceof BannerAdListener) {
            listener = (BannerAdListener) params.getAdListener();
        }
        // Called last in the constructor, once both listener and the bannerListener field are set.
        initialize();
    }

    @Override
    public void setupListeners() {
        // The publisher's listener comes from the params.
    }

    @Override
    public void attachCallbacks() {
        // The view is held weakly; if it has been collected, no listener is attached.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setBannerAdListener(bannerListener);
        }
    }

    @Nullable
    @Override
    public Object getState() {
        return null;
    }

    @Override
    public void registerBlockingListener() {
        //no op
    }

    public final BannerAdListener bannerListener = new BannerAdListener() {
        @Override
        public void onLoadSuccess(MBridgeIds message) {
            // reset runs before the new wrapper replaces adapter, so nothing from an earlier load
            // carries over.
            reset();
            adapter = new AdEventWrapper(new AdNetworkParams(manager,
                    new MediatorExtraData(AdSdk.MINTEGRAL, adRef.get(), AdFormat.BANNER),
                    adRef.get(), dispatcher, adListener, bidding));
            // The wrapper sees the load before the publisher's listener does.
            adapter.onAdLoaded(adRef.get());
            if (listener != null) {
                listener.onLoadSuccess(message);
            }
        }

        @Override
        public void onLoadFailed(MBridgeIds message, String error) {
            // A failed load builds no wrapper; only the publisher hears of it.
            if (listener != null) {
                listener.onLoadFailed(message, error);
            }
        }

        @Override
        public void onAdShow(MBridgeIds message) {
            // adapter stays null until a load succeeds, so earlier shows, clicks and closes reach
            // only the publisher.
            if (adapter != null) {
                adapter.onAdShown(adRef.get());
            }
            if (listener != null) {
                listener.onAdShow(message);
            }
        }

        @Override
        public void onAdClicked(MBridgeIds message) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (listener != null) {
                listener.onAdClicked(message);
            }
        }

        @Override
        public void onCloseBanner(MBridgeIds message) {
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (listener != null) {
                listener.onCloseBanner(message);
            }
        }
    };

}
