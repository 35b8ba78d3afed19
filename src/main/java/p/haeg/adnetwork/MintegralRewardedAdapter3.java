/*
 * Redirects a Mintegral bid reward video handler's events through this wrapper. The publisher's
 * RewardVideoListener is read from the handler, rewardListener is set in its place, and release
 * puts the publisher's listener back before the base teardown. On load, runLoadChain builds the
 * ad's session, and the loader's callback becomes adapter, which then receives show, close and
 * click events. Each event is then passed to the publisher's listener, followed by the base
 * onLoaded, onShown or onDismissed where there is one.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Wraps a Mintegral reward video handler, as InterstitialVideoAdapter wraps the interstitial one:
 * the publisher's listener is read from the handler and swapped for rewardListener, which routes
 * the loaded ad to its session and forwards each callback.
 */
public class MintegralRewardedAdapter3 extends AdWrapperBase<MBBidRewardVideoHandler> {

    /**
     * If the handler had no listener, onLoaded, onShown and onDismissed are never called, because
     * they sit inside the listener checks.
     */
    public RewardVideoListener listener = null;

    public MintegralRewardedAdapter3(@NonNull MediationParams params) {
        super(params);
        initialize();
    }

    @Override
    public void setupListeners() {
        // Must run before attachCallbacks replaces the publisher's listener.
        listener = ReflectionHelper.extract(ReflectionId.UNCACHEABLE, RewardVideoListener.class, adRef.get(), 3);
    }

    @Override
    public void attachCallbacks() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setRewardVideoListener(rewardListener);
        }
    }

    @Override
    public void release() {
        // The publisher's listener is put back before the final teardown.
        if (adRef != null && adRef.get() != null) {
            // The restore runs even when listener is null, clearing rewardListener from the
            // handler.
            adRef.get().setRewardVideoListener(listener);
        }
        super.release();
        // Cleared only after super.release, so the base teardown runs while the publisher's
        // listener is still held.
        listener = null;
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

    public final RewardVideoListener rewardListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            reset();
            // The string names the network for the load chain; loader, read on the next lines, is
            // the object this call works on.
            runLoadChain(adRef.get(), new MediatorExtraData(AdSdk.MINTEGRAL, adRef.get(), AdFormat.REWARDED), "mintegral");
            // adapter is taken from the loader only when checkAdapter returns false; otherwise
            // adapter is left as it is.
            if (!checkAdapter(loader, AdFormat.REWARDED)) {
                adapter = loader.getCallback();
                if (adapter != null) {
                    adapter.onAdLoaded(loader.getAdView());
                }
            }
            if (listener != null) {
                listener.onLoadSuccess(ids);
                // Runs after the publisher's callback, and only when a publisher listener exists.
                onLoaded();
            }
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            if (adapter != null) {
                adapter.onAdShown(adRef.get());
            }
            if (listener != null) {
                listener.onAdShow(ids);
                onShown();
            }
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo reward) {
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (listener != null) {
                listener.onAdClose(ids, reward);
                onDismissed();
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            // Click events have no base-class counterpart; they go only to the wrapper and the
            // publisher.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (listener != null) {
                listener.onVideoAdClicked(ids);
            }
        }
    };
}
