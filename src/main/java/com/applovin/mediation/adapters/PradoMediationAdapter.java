/*
 * Connects AppLovin MAX mediation requests to the Prado ad SDK for interstitial, rewarded and
 * banner ads. Each load method first checks Prado.isInitialized(). If Prado is not yet
 * initialized, the method initializes it on demand with publisher_id and token taken from the
 * server's custom_parameters bundle, then calls itself again on success or reports a load failure
 * with code -5204. Prado callbacks are turned into the matching MAX listener calls, except
 * impressions, which are only logged. Loaded interstitial and rewarded ads are kept in instance
 * fields for the show methods, so a show needs an earlier successful load on the same adapter
 * instance, and onDestroy clears this state.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import co.galvodex.ads.banners.PradoBannerAdCallback;
import co.galvodex.ads.banners.PradoBannerView;
import co.galvodex.ads.fullscreen.interstitial.PradoInterstitialAd;
import co.galvodex.ads.fullscreen.interstitial.PradoInterstitialAdCallback;
import co.galvodex.ads.fullscreen.rewarded.PradoRewardedAd;
import co.galvodex.ads.fullscreen.rewarded.PradoRewardedAdCallback;
import co.galvodex.mediation.applovin.PradoSDKInfo;
import co.galvodex.sdk.Prado;
import co.galvodex.sdk.PradoError;
import co.galvodex.sdk.PradoInitializationListener;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

/**
 * Holds at most one ad per format at a time; each successful load of a format replaces the stored
 * reference for that format.
 */
public class PradoMediationAdapter
        extends MediationAdapterBase
        implements MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter {

    /**
     * Used as the log tag for every debug message in this class.
     */
    public final static String TAG = PradoMediationAdapter.class.getSimpleName();

    /**
     * Only logs; no Prado work happens here, so SDK setup waits until the first load call.
     */
    public PradoMediationAdapter(final AppLovinSdk sdk) {
        super(sdk);
        Log.d(TAG, "constructor");
    }

    /**
     * Set only in the interstitial onAdLoaded callback, read by showInterstitialAd, and cleared by
     * onDestroy.
     */
    private PradoInterstitialAd interstitialAd;
    /**
     * Set only in the rewarded onAdLoaded callback, read by showRewardedAd, and cleared by
     * onDestroy.
     */
    private PradoRewardedAd rewardedAd;

    /**
     * A new view is created on every banner load, so this always points to the most recent one;
     * MAX receives it through onAdViewAdLoaded.
     */
    private PradoBannerView mPradoBanner;

    /**
     * Both publisher_id and token must be present and non-empty, or Prado.initialize is never
     * called and the listener gets onInitError at once, on the calling thread, with code 1000. For
     * example, a bundle with a token but an empty publisher_id takes the else branch.
     */
    private void initPradoSDK(final MaxAdapterResponseParameters parameters, final Activity activity, final PradoInitializationListener initializationListener) {

        final Bundle serverParameters = parameters.getServerParameters();
        final Bundle customParameters = serverParameters.getBundle("custom_parameters");

        if (customParameters != null
                && !TextUtils.isEmpty(customParameters.getString("publisher_id"))
                && !TextUtils.isEmpty(customParameters.getString("token"))
        ) {

            final String publisherId = customParameters.getString("publisher_id");
            final String token = customParameters.getString("token");

            // Called before initialize, so the "max" extension with the adapter version is
            // registered before the SDK starts.
            Prado.setExtension("max", PradoSDKInfo.getMediationAdapterVersion());
            Prado.initialize(activity, publisherId, token, initializationListener);

        } else {

            // Sent through the same listener as a real initialization error, so each caller's
            // onInitError turns it into a -5204 load failure carrying this message.
            initializationListener.onInitError(new PradoError(1000, "Missing Prado publisherId and token"));

        }
    }

    //#region MediationAdapterBase Methods

    private void onSDKInitialized(final Activity activity, final OnCompletionListener onCompletionListener) {
        activity.runOnUiThread(() -> onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.DOES_NOT_APPLY, ""));
    }

    /**
     * Both version getters read PradoSDKInfo; the adapter version is the same string passed to
     * Prado.setExtension.
     */
    @Override
    public String getAdapterVersion() {
        return PradoSDKInfo.getMediationAdapterVersion();
    }

    @Override
    public String getSdkVersion() {
        return PradoSDKInfo.getPradoSDKVersion();
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final OnCompletionListener onCompletionListener) {
        Log.d(TAG, "initialize");
        // Reports success right away without touching Prado; real initialization waits until a
        // load call finds Prado.isInitialized() false.
        onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    @Override
    public void onDestroy() {
        // Only the references are dropped for the full-screen ads, while the banner is closed
        // before its reference is cleared; close runs only if a banner was created.
        Log.d(TAG, "onDestroy");
        interstitialAd = null;
        rewardedAd = null;
        if (mPradoBanner != null) {
            mPradoBanner.close();
        }
        mPradoBanner = null;

    }

    //#endregion

    //#region Banner ad Methods
    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat format, final Activity activity, final MaxAdViewAdapterListener listener) {
        // Android views must be created on the UI thread, so the whole banner path, including the
        // retry after initialization, is posted to the activity's UI thread.
        activity.runOnUiThread(
                () -> {
                    if (Prado.isInitialized()) {

                        Log.d(TAG, "loadBanner SDK initialized");

                        mPradoBanner = new PradoBannerView(activity);
                        mPradoBanner.setLayoutWithoutShowing();

                        // Connects each Prado banner event to its MAX ad view counterpart before
                        // load is called, so no event fires before the callback is in place.
                        mPradoBanner.setBannerCallback(new PradoBannerAdCallback() {
                            @Override
                            public void onAdClosed() {
                                Log.d(TAG, "Banner onAdClosed");
                                listener.onAdViewAdHidden();
                            }

                            @Override
                            public void onAdFailedToLoad(PradoError pradoError) {
                                Log.d(TAG, "Banner onAdFailedToLoad:: " + pradoError.toString());
                                // The Prado error code and message are passed to MAX unchanged,
                                // unlike the initialization path, which replaces the code with
                                // -5204.
                                listener.onAdViewAdLoadFailed(new MaxAdapterError(pradoError.getCode(), pradoError.getMessage()));

                            }

                            @Override
                            public void onAdFailedToShow(PradoError pradoError) {
                                Log.d(TAG, "Banner onAdFailedToShow:: " + pradoError.toString());
                                listener.onAdViewAdDisplayFailed(new MaxAdapterError(pradoError.getCode(), pradoError.getMessage()));
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d(TAG, "Banner onAdImpression");

                            }

                            @Override
                            public void onAdLoaded() {
                                Log.d(TAG, "Banner onAdLoaded");
                                // Passes the field rather than a local, so MAX receives whichever
                                // banner view this adapter created most recently.
                                listener.onAdViewAdLoaded(mPradoBanner);

                            }

                            @Override
                            public void onAdShown() {
                                Log.d(TAG, "Banner onAdShown");
                                listener.onAdViewAdDisplayed();
                            }

                        });

                        mPradoBanner.load();

                    } else {

                        Log.d(TAG, "loadBanner initializing SDK");
                        // On success, loadAdViewAd runs again, finds Prado initialized and takes
                        // the first branch. On failure, missing parameters, for example, end up as
                        // -5204 "Missing Prado publisherId and token".
                        initPradoSDK(parameters, activity, new PradoInitializationListener() {
                            @Override
                            public void onInitSuccess() {
                                Log.d(TAG, "loadBanner onInitSuccess");
                                loadAdViewAd(parameters, format, activity, listener);
                            }

                            @Override
                            public void onInitError(PradoError pradoError) {
                                Log.d(TAG, "Failed to init SDK::" + pradoError);
                                // The fixed code -5204 replaces whatever code Prado reported, such
                                // as 1000 for missing parameters; only the message is kept.
                                listener.onAdViewAdLoadFailed(new MaxAdapterError(-5204, pradoError.getMessage()));
                            }
                        });
                    }
                }
        );
    }
    //#endregion

    //#region Interstitial Ad Methods

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {

        // Unlike the banner path, this runs on the caller's thread without posting to the UI
        // thread.
        if (Prado.isInitialized()) {
            Log.d(TAG, "loadInterstitialAd SDK initialized");

            // The ad object is only available in onAdLoaded, where it is stored for
            // showInterstitialAd.
            PradoInterstitialAd.load(activity,
                    new PradoInterstitialAdCallback() {

                        @Override
                        public void onAdClosed(final PradoInterstitialAd ad) {
                            Log.d(TAG, "Interstitial onAdClosed");
                            listener.onInterstitialAdHidden();
                        }

                        @Override
                        public void onAdFailedToLoad(final PradoError pradoError) {
                            Log.d(TAG, "Interstitial onAdFailedToLoad:: " + pradoError.toString());
                            listener.onInterstitialAdLoadFailed(new MaxAdapterError(pradoError.getCode(), pradoError.getMessage()));
                        }

                        @Override
                        public void onAdFailedToShow(final PradoInterstitialAd ad, final PradoError pradoError) {
                            Log.d(TAG, "Interstitial onAdFailedToShow:: " + pradoError.toString());
                            listener.onInterstitialAdDisplayFailed(new MaxAdapterError(pradoError.getCode(), pradoError.getMessage()));
                        }

                        @Override
                        public void onAdImpression(final PradoInterstitialAd ad) {
                            Log.d(TAG, "Interstitial onAdImpression");
                        }

                        @Override
                        public void onAdLoaded(final PradoInterstitialAd ad) {
                            Log.d(TAG, "Interstitial onAdLoaded");
                            // Stored before MAX is notified, so a show requested from within
                            // onInterstitialAdLoaded finds the ad.
                            interstitialAd = ad;
                            listener.onInterstitialAdLoaded();
                        }

                        @Override
                        public void onAdShown(final PradoInterstitialAd ad) {
                            Log.d(TAG, "Interstitial onAdShown");
                            listener.onInterstitialAdDisplayed();
                        }
                    }
            );

        } else {
            Log.d(TAG, "loadInterstitialAd initializing SDK");
            initPradoSDK(parameters, activity, new PradoInitializationListener() {
                @Override
                public void onInitSuccess() {
                    // Calls the method again, which now sees Prado initialized and goes straight
                    // to PradoInterstitialAd.load.
                    loadInterstitialAd(parameters, activity, listener);
                }

                @Override
                public void onInitError(PradoError pradoError) {
                    Log.d(TAG, "Failed to init SDK::" + pradoError);
                    // The fixed code -5204 is used here as well, so MAX sees the same code for
                    // every initialization failure across formats.
                    listener.onInterstitialAdLoadFailed(new MaxAdapterError(-5204, pradoError.getMessage()));
                }
            });
        }


    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        // Checks in two stages. If Prado is not initialized or no ad has been stored,
        // NOT_INITIALIZED goes to onInterstitialAdLoadFailed. If an ad is stored but reports not
        // loaded, AD_NOT_READY goes to onInterstitialAdDisplayFailed.
        if (Prado.isInitialized() && interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                // Display results arrive later through the onAdShown or onAdFailedToShow callbacks
                // set up at load time.
                interstitialAd.show();

            } else {
                listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);

            }

        } else {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);

        }
    }
    //#endregion

    //#region Rewarded Ad Methods

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {

        // Follows the interstitial flow: lazy initialization, a retry through recursion, and
        // storing the ad on load.
        if (Prado.isInitialized()) {
            Log.d(TAG, "loadRewardedAd SDK initialized");
            PradoRewardedAd.load(activity,
                    new PradoRewardedAdCallback() {
                        @Override
                        public void onAdClosed(PradoRewardedAd ad) {
                            Log.d(TAG, "Rewarded onAdClosed");
                            listener.onRewardedAdHidden();
                        }

                        @Override
                        public void onAdFailedToLoad(PradoError pradoError) {
                            Log.d(TAG, "Rewarded onAdFailedToLoad:: " + pradoError.toString());
                            // The Prado code and message reach MAX unchanged for load errors that
                            // come from the SDK itself.
                            listener.onRewardedAdLoadFailed(new MaxAdapterError(pradoError.getCode(), pradoError.getMessage()));
                        }

                        @Override
                        public void onAdFailedToShow(PradoRewardedAd pradoRewardedAd, PradoError pradoError) {
                            Log.d(TAG, "Rewarded onAdFailedToShow:: " + pradoError.toString());
                            listener.onRewardedAdDisplayFailed(new MaxAdapterError(pradoError.getCode(), pradoError.getMessage()));
                        }

                        @Override
                        public void onAdImpression(PradoRewardedAd pradoRewardedAd) {
                            Log.d(TAG, "Rewarded onAdImpression");
                        }

                        @Override
                        public void onAdLoaded(PradoRewardedAd pradoRewardedAd) {
                            Log.d(TAG, "Rewarded onAdLoaded");
                            // Stored before onRewardedAdLoaded, so showRewardedAd can use it as
                            // soon as MAX is told the ad is ready.
                            rewardedAd = pradoRewardedAd;
                            listener.onRewardedAdLoaded();
                        }

                        @Override
                        public void onAdShown(PradoRewardedAd pradoRewardedAd) {
                            Log.d(TAG, "Rewarded onAdShown");
                            listener.onRewardedAdDisplayed();
                        }

                        @Override
                        public void onRewardReceived(PradoRewardedAd pradoRewardedAd) {
                            Log.d(TAG, "Rewarded onRewardReceived");
                            // Each Prado reward event fires onUserRewarded with an anonymous
                            // reward whose label is empty and whose amount is 0, whatever the ad
                            // returned.
                            listener.onUserRewarded(new MaxReward() {
                                @Override
                                public String getLabel() {
                                    return "";
                                }

                                @Override
                                public int getAmount() {
                                    return 0;
                                }
                            });
                        }
                    });

        } else {

            Log.d(TAG, "loadRewardedAd initializing SDK");
            initPradoSDK(parameters, activity, new PradoInitializationListener() {
                @Override
                public void onInitSuccess() {
                    // Calls the method again, which now finds Prado initialized and loads through
                    // PradoRewardedAd.load.
                    loadRewardedAd(parameters, activity, listener);
                }

                @Override
                public void onInitError(PradoError pradoError) {
                    Log.d(TAG, "Failed to init SDK::" + pradoError);
                    // As in the other formats, the fixed code -5204 and the Prado message mark an
                    // initialization failure.
                    listener.onRewardedAdLoadFailed(new MaxAdapterError(-5204, pradoError.getMessage()));
                }
            });
        }


    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {

        // Same two-stage check as the interstitial. A missing initialization or missing stored ad
        // gives NOT_INITIALIZED through onRewardedAdLoadFailed, and a stored ad that is not loaded
        // gives AD_NOT_READY through onRewardedAdDisplayFailed.
        if (Prado.isInitialized() && rewardedAd != null) {

            if (rewardedAd.isLoaded()) {
                // Reward and display events come later through the callback registered in
                // loadRewardedAd.
                rewardedAd.show();

            } else {
                listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);

            }
        } else {

            listener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        }


    }

//endregion
}
