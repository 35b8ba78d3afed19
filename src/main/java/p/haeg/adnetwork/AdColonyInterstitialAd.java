/*
 * Forwards every callback of an interstitial SDK listener to the listener the app supplied in the
 * mediation params, and reports the ad's lifecycle to an internal adapter. Each callback runs in a
 * fixed order: the base listener method (except on request filled), then the adapter, then the
 * user listener, so the app hears of an event only after internal tracking has. On open, a new
 * AdColonyInterstitialAd2 is built from the manager, ad reference, dispatcher, listener and
 * bidding fields this class inherits, and clicks and closes go to it. getState hands out the
 * wrapping listener, and the three setup hooks are empty.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class AdColonyInterstitialAd extends AdWrapperBase<AdColonyInterstitialWrapper> {
    public final AdColonyInterstitialListener listener;
    public final AdColonyInterstitialListener userListener;

    public AdColonyInterstitialAd(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The cast throws ClassCastException if the supplied listener is of another type. A null
        // listener is allowed, and each callback checks for null before forwarding to it.
        this.userListener = (AdColonyInterstitialListener) mediationParams.getAdListener();
        this.listener = new AdColonyInterstitialListener() {
            @Override
            public void onAudioStarted(AdColonyInterstitial ad) {
                super.onAudioStarted(ad);
                if (userListener != null) {
                    userListener.onAudioStarted(ad);
                }
            }

            @Override
            public void onAudioStopped(AdColonyInterstitial ad) {
                super.onAudioStopped(ad);
                if (userListener != null) {
                    userListener.onAudioStopped(ad);
                }
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                super.onClicked(ad);
                // The adapter stays null until the first onOpened builds it, so a click before any
                // open reaches only the user listener.
                if (adapter != null) {
                    adapter.onAdClicked();
                }
                if (userListener != null) {
                    userListener.onClicked(ad);
                }
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                if (adapter != null) {
                    // A close reports the close and then stops the adapter, but the field keeps
                    // its value until the next open replaces it.
                    adapter.onAdClosed();
                    adapter.onStop();
                }
                if (userListener != null) {
                    userListener.onClosed(ad);
                }
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                super.onExpiring(ad);
                if (userListener != null) {
                    userListener.onExpiring(ad);
                }
            }

            @Override
            public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
                super.onIAPEvent(ad, product_id, engagement_type);
                if (userListener != null) {
                    userListener.onIAPEvent(ad, product_id, engagement_type);
                }
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {
                super.onLeftApplication(ad);
                if (userListener != null) {
                    userListener.onLeftApplication(ad);
                }
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                // A fresh adapter is built on every open after reset, replacing any adapter from
                // an earlier show.
                reset();
                // createAdInfo ignores its placement and request arguments, so the two nulls have
                // no effect. The wrapper is whatever adRef holds at the moment of opening.
                adapter = new AdColonyInterstitialAd2(
                        new AdNetworkParams(
                                manager,
                                createAdInfo(adRef.get(), null, null),
                                ad,
                                dispatcher,
                                adListener,
                                bidding
                        )
                );
                // The adapter gets the open event before the user callback runs.
                adapter.onAdShown(ad);

                if (userListener != null) {
                    userListener.onOpened(ad);
                }
            }

            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                if (userListener != null) {
                    userListener.onRequestFilled(ad);
                }
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                if (userListener != null) {
                    userListener.onRequestNotFilled(zone);
                }
            }

        };
        // Runs last, after both final listener fields are assigned.
        initialize();
    }

    @Override
    public @Nullable Object getState() {
        // Returns the wrapping listener rather than the user's, so state taken from here routes
        // events through the adapter first.
        return listener;
    }

    /**
     * Left empty because all forwarding is done by the listener built in the constructor.
     */
    @Override
    public void setupListeners() {
    }

    @Override
    public void attachCallbacks() {
    }

    @Override
    public void registerBlockingListener() {
    }

    /**
     * The placement id and request are not used: the result is always tagged ADCOLONY and
     * INTERSTITIAL around the given wrapper.
     */
    public @NonNull MediatorExtraData createAdInfo(AdColonyInterstitialWrapper adObject, @Nullable String placementId, @Nullable Object request) {
        return new MediatorExtraData(AdSdk.ADCOLONY, adObject, AdFormat.INTERSTITIAL);
    }
}
