/*
 * Wraps an AdColony banner so that each fill builds a fresh AdColonyBannerAdapter around the
 * loaded ad view. Every AdColony callback is still forwarded to the listener the publisher
 * supplied. The constructor reads that publisher listener from the mediation params before calling
 * initialize. getState hands out the wrapping listener, and the three set-up hooks at the end do
 * nothing here.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;

public class AdColonyBannerAdapter3 extends AdWrapperBase<AdColonyBannerWrapper> {

    /**
     * Cast from the mediation params' listener, so a listener of another type fails the
     * constructor with a ClassCastException; it may be null, which is why every forward checks it.
     */
    public final AdColonyAdViewListener externalListener;

    public final AdColonyAdViewListener adViewListener = new AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyAdView ad) {
            // The ad view is stored on the banner before the extra data is built, because
            // buildAdInfo reads the zone id through getAdColonyAdView(); in the other order it
            // would read the previous or absent view.
            adRef.get().setAdColonyAdView(ad);
            AdColonyBannerAdapter3.this.reset();
            AdNetworkParams config = new AdNetworkParams(manager, buildAdInfo(adRef.get(), null, null), ad, dispatcher, adListener, bidding);
            config.setAdContainer(adRef.get().getContainer());
            // Each fill replaces the adapter field, so onClosed later stops only the adapter made
            // for the most recent fill.
            adapter = new AdColonyBannerAdapter(config);
            if (adapter != null) adapter.onAdLoaded(ad);

            // The publisher hears of the fill only after the new adapter has received the ad.
            if (externalListener != null) externalListener.onRequestFilled(ad);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (externalListener != null) externalListener.onRequestNotFilled(zone);
        }

        @Override
        public void onOpened(AdColonyAdView ad) {
            super.onOpened(ad);
            if (externalListener != null) externalListener.onOpened(ad);
        }

        @Override
        public void onClosed(AdColonyAdView ad) {
            super.onClosed(ad);
            // The current adapter is stopped before the publisher's onClosed runs.
            if (adapter != null) adapter.onStop();
            if (externalListener != null) externalListener.onClosed(ad);
        }

        @Override
        public void onLeftApplication(AdColonyAdView ad) {
            super.onLeftApplication(ad);
            if (externalListener != null) externalListener.onLeftApplication(ad);
        }

        @Override
        public void onClicked(AdColonyAdView ad) {
            super.onClicked(ad);
            if (externalListener != null) externalListener.onClicked(ad);
        }
    };

    public AdColonyBannerAdapter3(@NonNull MediationParams wrapper) {
        super(wrapper);
        externalListener = (AdColonyAdViewListener) wrapper.getAdListener();
        initialize();
    }

    @Nullable
    @Override
    public Object getState() {
        return adViewListener;
    }

    @NonNull
    public MediatorExtraData buildAdInfo(AdColonyBannerWrapper adUnit, String bidData, Object ref) {
        // bidData and ref are ignored; the zone id comes from the ad view stored on the banner, so
        // this needs setAdColonyAdView to have run first.
        return new MediatorExtraData(AdSdk.ADCOLONY, adUnit.getContainer(), AdFormat.BANNER, adUnit.getAdColonyAdView().getZoneId());
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void attachCallbacks() {

    }

    @Override
    public void registerBlockingListener() {
        //NO IMPLEMENTATION
    }

}
