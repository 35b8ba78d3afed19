/*
 * Intercepts a Mintegral interstitial handler's events. setupListeners pulls the publisher's
 * existing InterstitialListener out of the handler by reflection, and attachCallbacks sets
 * interstitialListener on the handler in its place. Each event goes first to the ad's
 * AdEventWrapper where one applies, then to the publisher's listener. A successful load resets
 * state and builds a new AdEventWrapper, which later receives show, close and click events.
 * Video-load, show-fail, video-complete, end card and reward-close events only pass through to the
 * publisher.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Wraps a Mintegral interstitial handler. The publisher's listener is swapped out for
 * interstitialListener, and each callback is forwarded to it.
 */
public class MintegralInterstitialHandler extends AdWrapperBase<MBInterstitialHandler> {

    /**
     * Null until setupListeners finds a listener. Every forwarding call checks it, so a handler
     * without a publisher listener still reports to the wrapper.
     */
    public InterstitialListener listener = null;

    public MintegralInterstitialHandler(@NonNull MediationParams params) {
        super(params);
        initialize();
    }

    @Override
    public void setupListeners() {
        // Reads the listener already set on the handler, so it must run before attachCallbacks
        // overwrites it.
        listener = ReflectionHelper.extract(
                ReflectionId.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT,
                InterstitialListener.class,
                adRef.get(), 3);
    }

    @Override
    public void attachCallbacks() {
        // A handler that has been collected gets no listener.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setInterstitialListener(interstitialListener);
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

    public final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onLoadSuccess(MBridgeIds message) {
            // Each load starts over: reset runs, then a new wrapper replaces any earlier one and
            // hears of the load before the publisher does.
            reset();
            adapter = new AdEventWrapper(new AdNetworkParams(manager,
                    new MediatorExtraData(AdSdk.MINTEGRAL, adRef.get(), AdFormat.INTERSTITIAL),
                    adRef.get(), dispatcher, adListener, bidding));
            adapter.onAdLoaded(adRef.get());
            if (listener != null) {
                listener.onLoadSuccess(message);
            }
        }

        // Video-load, video-fail and show-fail events have no wrapper counterpart and go only to
        // the publisher.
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
            // adapter is null until a load succeeds, so shows before that reach only the
            // publisher.
            if (adapter != null) {
                adapter.onAdShown(adRef.get());
            }
            if (listener != null) {
                listener.onAdShow(message);
            }
        }

        @Override
        public void onAdClose(MBridgeIds message, RewardInfo reward) {
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (listener != null) {
                listener.onAdClose(message, reward);
            }
        }

        // Clicks arrive as video clicks and are reported to the wrapper as plain clicks.
        @Override
        public void onVideoAdClicked(MBridgeIds message) {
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

        // Only onAdClose reports a close to the wrapper; this reward-close event is forwarded to
        // the publisher alone.
        @Override
        public void onAdCloseWithIVReward(MBridgeIds message, RewardInfo reward) {
            if (listener != null) {
                listener.onAdCloseWithIVReward(message, reward);
            }
        }
    };

}
