/*
 * Sits between an InMobi interstitial and the publisher's own event listener. The publisher
 * listener is read off the ad, the ad's listener is replaced with internalListener, and SDK events
 * are passed on to the publisher listener when one is set. On a successful load, ad info with the
 * creative ID and a source name feeds a session from AdNetworkRouter, and that session's callback
 * becomes the adapter. Later shown, clicked and closed events also reach that adapter. release
 * hands the ad back to the publisher listener.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.Map;

public class InMobiInterstitialAdapter2 extends AdWrapperBase<InMobiInterstitial> {

    /**
     * The publisher's listener as taken from the ad. While it is null, events reach only the
     * adapter or the base class, if anything.
     */
    public InterstitialAdEventListener listener = null;

    /**
     * Set on the ad by attachCallbacks. Each override null-checks listener and adapter, because
     * either one can be absent: listener when none was found, adapter until a load has got past
     * checkAdapter.
     */
    public final InterstitialAdEventListener internalListener = new InterstitialAdEventListener() {

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            // Marks the manager stopped before notifying anyone, so the adapter and listener see
            // the stopped state.
            manager.markStopped();
            if (adapter != null) {
                adapter.onAdShown(adRef.get());
            }
            if (listener != null) {
                SpecialsBridge.inmobiOnInterstitialAdDisplayed(listener, inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (listener != null) {
                listener.onAdDisplayFailed(inMobiInterstitial);
            }
        }

        @Override
        public void onAdWillDisplay(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (listener != null) {
                listener.onAdWillDisplay(inMobiInterstitial);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (adapter != null) {
                adapter.onAdClosed();
                // The adapter gets the close and then the stop, and both happen before the
                // publisher is told of the dismissal.
                adapter.onStop();
            }
            if (listener != null) {
                listener.onAdDismissed(inMobiInterstitial);
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            reset();
            // The source is the bid info's buyerName when bid info exists and holds that key, and
            // otherwise the InMobi SDK name. For example, null bid info gives
            // AdSdk.INMOBI.getName(), and so does bid info without buyerName.
            String source = adMetaInfo.getBidInfo() != null ? adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();
            // If checkAdapter returns true, the method stops here, so no adapter is stored and
            // the publisher never gets onAdLoadSucceeded for this load.
            MediatorExtraData adInfo = createAdInfo(adRef.get(), adMetaInfo.getCreativeID(), adMetaInfo);
            // The block result is built from the same ad and info, and the info's format then goes
            // to checkAdapter.
            AdSessionBase session = AdNetworkRouter.INSTANCE.createSession(createBlockResult(adRef.get(), adInfo, source));
            if (checkAdapter(session, adInfo.getFormat())) {
                return;
            }
            // The adapter is only assigned here, so events before a successful load reach the
            // publisher listener alone.
            adapter = session.getCallback();
            if (adapter != null) {
                adapter.onAdLoaded(adRef.get());
            }
            if (listener != null) {
                listener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (listener != null) {
                listener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (listener != null) {
                listener.onAdClicked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
            // Base impression handling runs before the publisher listener hears of the impression.
            super.onAdImpression(inMobiInterstitial);
            if (listener != null) {
                listener.onAdImpression(inMobiInterstitial);
            }
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (listener != null) {
                listener.onRewardsUnlocked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (listener != null) {
                listener.onUserLeftApplication(inMobiInterstitial);
            }
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            if (listener != null) {
                listener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            // The base class sees the request payload before the publisher listener does.
            super.onRequestPayloadCreated(bytes);
            if (listener != null) {
                listener.onRequestPayloadCreated(bytes);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            // As with payload creation, the base class handles the failure status first and then
            // forwards it.
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            if (listener != null) {
                listener.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        }
    };

    public InMobiInterstitialAdapter2(@NonNull MediationParams mediationParams) {
        super(mediationParams);

        // Construction is finished only after initialize() has run on top of the base setup.
        initialize();
    }

    // Picks up the listener the publisher set on the ad so events can be forwarded to it.
    @Override
    public void setupListeners() {
        listener = ReflectionHelper.extract(ReflectionId.INMOBI_INTERSTITIAL_LISTENER, InterstitialAdEventListener.class, adRef.get(), 3);
    }

    @Override
    public void attachCallbacks() {
        // When the ad is gone, nothing is replaced, so the publisher listener stays on the ad and
        // no events pass through this wrapper.
        if (adRef != null && adRef.get() != null)
            adRef.get().setListener(internalListener);
    }

    // Puts the publisher's listener back on the ad before releasing.
    @Override
    public void release() {
        // Puts the publisher listener back before the base release runs, then drops the local
        // reference, so the internal listener forwards nothing afterwards.
        if (adRef != null && adRef.get() != null)
            adRef.get().setListener(listener);
        super.release();
        listener = null;
    }

    @Nullable
    @Override
    public Object getState() {
        // This wrapper exposes no state, so callers always get null.
        return null;
    }

    @NonNull
    public MediatorExtraData createAdInfo(InMobiInterstitial ad, String creativeId, Object adMetaInfo) {
        // The info is always tagged as InMobi and interstitial, whatever the ad's meta info says.
        // Only the creative ID is stored as bid data.
        MediatorExtraData adInfo = new MediatorExtraData(AdSdk.INMOBI, ad, AdFormat.INTERSTITIAL);
        adInfo.setBidData(creativeId);
        return adInfo;
    }

    @Override
    public void registerBlockingListener() {
    }
}
