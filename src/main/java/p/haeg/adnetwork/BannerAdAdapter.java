/*
 * Wraps a Unity Ads BannerView so that its listener callbacks pass through this adapter before
 * reaching the publisher's own listener. setupListeners saves the banner's current listener,
 * attachCallbacks swaps in internalListener, and release puts the saved listener back. Each
 * successful load resets state and builds a new UnityBannerAd around the banner. The other events
 * are only forwarded.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

public class BannerAdAdapter extends AdWrapperBase<BannerView> {

    public BannerView.IListener listener = null;

    public BannerAdAdapter(@NonNull MediationParams params) {
        super(params);
        initialize();
    }

    @Override
    public void setupListeners() {
        // Reads the listener now on the banner. This must happen before attachCallbacks replaces
        // it, or the saved value would be internalListener itself and the publisher would never be
        // called.
        listener = adRef.get().getListener();
    }

    @Override
    public void attachCallbacks() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setListener(internalListener);
        }
    }

    @NonNull
    public MediatorExtraData createAdWrapper(BannerView banner, String adUnitId, Object data) {
        // Tags the banner as a Unity banner and uses its placement id as the identifier; adUnitId
        // and data are ignored.
        return new MediatorExtraData(AdSdk.UNITY, banner, AdFormat.BANNER, banner.getPlacementId());
    }

    @Override
    public void release() {
        // Puts the publisher's listener back before releasing, unlike the Mintegral adapter, which
        // drops its reference afterwards.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setListener(listener);
        }
        super.release();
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

    public final BannerView.IListener internalListener = new BannerView.IListener() {

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            // reset runs before adapter is replaced, so state from an earlier load does not carry
            // over to the new UnityBannerAd.
            reset();

            adapter = new UnityBannerAd(new AdNetworkParams(manager,
                    createAdWrapper(bannerView,null, null),
                    bannerView, dispatcher, adListener, bidding));

            adapter.onAdLoaded(bannerView);
            // listener is null if the banner had no listener when it was read; the load is still
            // reported to adapter, but nothing is forwarded.
            if (listener != null) {
                listener.onBannerLoaded(bannerView);
            }
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
            // Shown, click, failure and leave-application events go only to the publisher's
            // listener, not to adapter.
            if (listener != null) {
                listener.onBannerShown(bannerView);
            }
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            if (listener != null) {
                listener.onBannerClick(bannerView);
            }
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            if (listener != null) {
                listener.onBannerFailedToLoad(bannerView, errorInfo);
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            if (listener != null) {
                listener.onBannerLeftApplication(bannerView);
            }
        }
    };

}
