/*
 * Intercepts an InMobi banner's events by replacing the banner's listener with internalListener.
 * That listener runs the SDK class's own handling and then forwards every callback to the
 * publisher's listener, which setupListeners reads off the banner by reflection. On a successful
 * fetch it builds block-check data and gets a session from AdNetworkRouter. Unless checkAdapter
 * ends the call, the session's callback records the loaded ad before the publisher is told.
 * Dismissal stops that callback, and release puts the publisher's listener back on the banner
 * before the base teardown runs.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBannerAdapter2 extends AdWrapperBase<InMobiBanner> {
    /**
     * Null until setupListeners assigns it and again after release, which is why each forward
     * checks it first.
     */
    public BannerAdEventListener bannerListener = null;

    /**
     * Inside this anonymous subclass, super calls BannerAdEventListener's own implementations.
     * Each event therefore runs that default behaviour before reaching the publisher.
     */
    public final BannerAdEventListener internalListener = new BannerAdEventListener() {
        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner banner, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(banner, adMetaInfo);
            if (bannerListener != null) bannerListener.onAdLoadSucceeded(banner, adMetaInfo);
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiBanner banner, @NonNull InMobiAdRequestStatus requestStatus) {
            super.onAdLoadFailed(banner, requestStatus);
            if (bannerListener != null) bannerListener.onAdLoadFailed(banner, requestStatus);
        }

        @Override
        public void onAdImpression(@NonNull InMobiBanner banner) {
            super.onAdImpression(banner);
            if (bannerListener != null) bannerListener.onAdImpression(banner);
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiBanner banner, @NonNull AdMetaInfo info) {
            super.onAdFetchSuccessful(banner, info);
            // The load state is reset and the block actions registered before the ad is inspected.
            InMobiBannerAdapter2.this.reset();
            // Takes the buyer name from the bid info when there is one. For example, bid info
            // {"buyerName":"X"} gives "X"; bid info without that key, or no bid info at all, gives
            // INMOBI's own name.
            String bidResponse = info.getBidInfo() != null ? info.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();
            // The creative id travels into buildAdInfo as its bidData argument, and the whole
            // AdMetaInfo travels as ref.
            AdSessionBase holder = AdNetworkRouter.INSTANCE.createHandler(createBlockResult(adRef.get(),
                    buildAdInfo(adRef.get(), info.getCreativeID(), info), bidResponse));

            // If checkAdapter returns true, the method returns here. In that case neither the
            // adapter field nor the publisher's onAdFetchSuccessful is touched for this fetch.
            if (checkAdapter(holder, AdFormat.BANNER)) {
                return;
            }
            // Replaces any adapter from an earlier fetch; onAdDismissed stops only the latest one.
            adapter = holder.getCallback();
            if (adapter != null) {
                adapter.onAdLoaded(holder.getAdView());
            }
            if (bannerListener != null) bannerListener.onAdFetchSuccessful(banner, info);
        }

        @Override
        public void onAdFetchFailed(@NonNull InMobiBanner banner, @NonNull InMobiAdRequestStatus requestStatus) {
            super.onAdFetchFailed(banner, requestStatus);
            if (bannerListener != null) bannerListener.onAdFetchFailed(banner, requestStatus);
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner banner, Map<Object, Object> map) {
            super.onAdClicked(banner, map);
            if (bannerListener != null) bannerListener.onAdClicked(banner, map);
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            super.onRequestPayloadCreated(bytes);
            if (bannerListener != null) bannerListener.onRequestPayloadCreated(bytes);
        }

        @Override
        public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus requestStatus) {
            super.onRequestPayloadCreationFailed(requestStatus);
            if (bannerListener != null)
                bannerListener.onRequestPayloadCreationFailed(requestStatus);
        }

        @Override
        public void onAdDismissed(@NonNull InMobiBanner banner) {
            super.onAdDismissed(banner);
            // The current adapter is stopped before the publisher's onAdDismissed runs.
            if (adapter != null) adapter.onStop();
            if (bannerListener != null) bannerListener.onAdDismissed(banner);
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiBanner banner) {
            super.onAdDisplayed(banner);
            if (bannerListener != null) bannerListener.onAdDisplayed(banner);
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiBanner, map);
            if (bannerListener != null) bannerListener.onRewardsUnlocked(inMobiBanner, map);
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiBanner inMobiBanner) {
            super.onUserLeftApplication(inMobiBanner);
            if (bannerListener != null) bannerListener.onUserLeftApplication(inMobiBanner);
        }
    };

    public InMobiBannerAdapter2(@NonNull MediationParams params) {
        super(params);
        initialize();
    }

    @Override
    public void setupListeners() {
        // The listener found here is the one release hands back to the banner.
        this.bannerListener = ReflectionHelper.extract(ReflectionId.INMOBI_BANNER_LISTENER, BannerAdEventListener.class, adRef.get(), 3);
    }

    @Override
    public void attachCallbacks() {
        // When the banner reference or its referent is gone, no listener is attached and no events
        // are intercepted.
        if (adRef != null && adRef.get() != null)
            adRef.get().setListener(internalListener);

    }

    @Override
    public void registerBlockingListener() {
        //NO IMPLEMENTATION
    }

    @Nullable
    @Override
    public Object getState() {
        return null;
    }

    @Override
    public void release() {
        // Hand the publisher's own listener back to the banner
        if (adRef != null && adRef.get() != null) adRef.get().setListener(this.bannerListener);
        // The publisher's listener is put back before the base teardown runs.
        super.release();
        // Cleared only after the base release, so forwards that arrive afterwards reach no one.
        bannerListener = null;
    }


    @NonNull
    public MediatorExtraData buildAdInfo(InMobiBanner adUnit, String bidData, Object ref) {
        // ref is ignored. At the fetch call site bidData carries the creative id, so that is the
        // value setBidData stores.
        MediatorExtraData info = new MediatorExtraData(AdSdk.INMOBI, adUnit, AdFormat.BANNER);
        info.setBidData(bidData);
        return info;
    }

}
