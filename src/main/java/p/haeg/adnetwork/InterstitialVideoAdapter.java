/*
 * Intercepts the callbacks of a Mintegral interstitial video handler. The handler's existing
 * listener is read out by reflection and replaced with videoListener, and each callback is
 * forwarded to it after this adapter's own bookkeeping. A successful load resets state and creates
 * a new AdEventWrapper for the handler. Show, close and click events also reach that wrapper while
 * it exists; the rest are only forwarded. release puts the saved listener back on the handler and
 * then drops the reference.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class InterstitialVideoAdapter extends AdWrapperBase<MBInterstitialVideoHandler> {

    public InterstitialVideoListener listener = null;

    public InterstitialVideoAdapter(@NonNull MediationParams params) {
        super(params);
        initialize();
    }

    @Override
    public void setupListeners() {
        // Pulls the handler's current listener out by reflection. This must run before
        // attachCallbacks overwrites it with videoListener. If the result is null, callbacks still
        // update adapter but are not forwarded.
        listener = ReflectionHelper.extract(
                ReflectionId.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT,
                InterstitialVideoListener.class,
                adRef.get(), 3);
    }

    @Override
    public void attachCallbacks() {
        // When the handler reference is missing, nothing is attached and the publisher's listener
        // stays in place.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setInterstitialVideoListener(videoListener);
        }
    }

    @Override
    public void release() {
        // The publisher's listener is restored before releasing. After super.release() returns, the
        // saved reference is dropped, so later forwarding goes nowhere unless it is set again.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setInterstitialVideoListener(listener);
        }
        super.release();
        listener = null; // Clear the listener reference
    }

    @NonNull
    public MediatorExtraData createAdWrapper(MBInterstitialVideoHandler message, String adUnitId, Object data) {
        MediatorExtraData adInfo2 = new MediatorExtraData(AdSdk.MINTEGRAL, message, AdFormat.INTERSTITIAL);
        // The adUnitId argument is stored as bid data, not as an identifier; the load callback
        // passes null for it.
        adInfo2.setBidData(adUnitId);
        return adInfo2;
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

    public final InterstitialVideoListener videoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds message) {
            // Each successful load resets state and builds a new AdEventWrapper for this handler
            // before the publisher is told.
            reset();

            adapter = new AdEventWrapper(new AdNetworkParams(manager,
                    createAdWrapper(adRef.get(), null, null),
                    adRef.get(), dispatcher, adListener, bidding));

            // adapter receives the handler itself, not the MBridgeIds message that the publisher
            // gets.
            adapter.onAdLoaded(adRef.get());
            if (listener != null) {
                listener.onLoadSuccess(message);
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds message) {
            if (listener != null) {
                listener.onVideoLoadSuccess(message);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds message, String error) {
            if (listener != null) {
                listener.onVideoLoadFail(message, error);
            }
        }

        @Override
        public void onShowFail(MBridgeIds message, String error) {
            if (listener != null) {
                listener.onShowFail(message, error);
            }
        }

        @Override
        public void onAdShow(MBridgeIds message) {
            // The null check covers a show that arrives while no wrapper exists; the event is then
            // only forwarded.
            if (adapter != null) {
                adapter.onAdShown(adRef.get());
            }
            if (listener != null) {
                listener.onAdShow(message);
            }
        }

        @Override
        public void onAdClose(MBridgeIds message, RewardInfo reward) {
            // Only this close variant calls adapter.onAdClosed; onAdCloseWithIVReward below is
            // forwarded without it.
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (listener != null) {
                listener.onAdClose(message, reward);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds message) {
            // Clicks are counted by adapter before the publisher hears of them.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (listener != null) {
                listener.onVideoAdClicked(message);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds message) {
            if (listener != null) {
                listener.onVideoComplete(message);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds message) {
            if (listener != null) {
                listener.onEndcardShow(message);
            }
        }

        // Forwarded only; it does not mark the wrapper closed.
        @Override
        public void onAdCloseWithIVReward(MBridgeIds message, RewardInfo reward) {
            if (listener != null) {
                listener.onAdCloseWithIVReward(message, reward);
            }
        }
    };

}
