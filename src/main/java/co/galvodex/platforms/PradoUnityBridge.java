/*
 * Connects Unity game code to the Prado ad SDK by filling in the load and show hooks of
 * BaseUnityBridge. initialize records the target game object, tags the SDK with the Unity version
 * and forwards the init outcome to the base class. Each load method registers a Prado callback
 * that turns SDK events into the base class's matching notifications, passing only error messages
 * across. Loaded interstitial and rewarded ads are kept in the inherited mInterstitialAd and
 * mRewardedAd fields; the rewarded loaded check and showRewarded_ read that field later. The
 * banner view is created once and reused, with a fresh callback attached on each load.
 */
package co.galvodex.platforms;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import co.galvodex.ads.banners.PradoBannerAdCallback;
import co.galvodex.ads.banners.PradoBannerView;
import co.galvodex.ads.fullscreen.interstitial.PradoInterstitialAd;
import co.galvodex.ads.fullscreen.interstitial.PradoInterstitialAdCallback;
import co.galvodex.ads.fullscreen.rewarded.PradoRewardedAd;
import co.galvodex.ads.fullscreen.rewarded.PradoRewardedAdCallback;
import co.galvodex.sdk.Prado;
import co.galvodex.sdk.PradoError;
import co.galvodex.sdk.PradoInitializationListener;

import com.cymevia.sdk.ads.fullscreen.KPFullScreenAd;
import com.cymevia.sdk.platforms.BaseUnityBridge;

import org.jetbrains.annotations.NotNull;

public final class PradoUnityBridge extends BaseUnityBridge {
    private static String TAG="PradoUnityBridge";

    /**
     * Returns a new bridge on every call, not a shared one, so loaded ads and the banner view
     * belong to each instance separately.
     */
    public static PradoUnityBridge getInstance(Context a_context) {
        return new PradoUnityBridge(a_context);
    }

    public PradoUnityBridge(Context a_context)
    {
        super(a_context);
    }

    protected boolean getIsRewardedLoaded_(){
        // Reading the field into a local means the null check and isLoaded() see the same object
        // even if a load callback replaces mRewardedAd in between.
        KPFullScreenAd rewardedAd = mRewardedAd;
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    @Override
    public String getSDKVersion()
    {
        return Prado.Companion.getSDKVersion();
    }

    public void initialize(Activity a_activity, String app_id, String secret_key, String a_unityVersion, String mGameObject)
    {
        // Set before Prado.initialize so the game object is already in place if the listener
        // fires.
        this.mGameObject = mGameObject;
        // Set ahead of initialize so the extension is in place before initialization begins.
        Prado.Companion.setExtension("unity", a_unityVersion);
        Prado.Companion.initialize(a_activity, app_id, secret_key, new PradoInitializationListener() {
            @Override
            public void onInitError(PradoError pradoError) {
                PradoUnityBridge.this.onSDKInitError(pradoError.getMessage());
            }

            @Override
            public void onInitSuccess() {
                PradoUnityBridge.this.onSDKInitSuccess();
            }
        });

    }

    @Override
    public boolean isInitialised()
    {
        return Prado.Companion.isInitialized();
    }

    @Override
    protected void loadBannerAd_() {
        // The banner view is built only on the first load; later loads reuse it and replace only
        // its callback.
        if(mBannerView == null){
            mBannerView = new PradoBannerView(this.mActivity);
            ((PradoBannerView)mBannerView).setLayoutWithoutShowing();
        }

        ((PradoBannerView)mBannerView).setBannerCallback(new PradoBannerAdCallback() {
            @Override
            public void onAdClosed() {
                PradoUnityBridge.this.onBannerClosed();
            }

            @Override
            public void onAdFailedToLoad(@NotNull PradoError pradoError) {
                PradoUnityBridge.this.onBannerFailedToLoad(pradoError.getMessage());
            }

            @Override
            public void onAdFailedToShow(@NotNull PradoError pradoError) {
                PradoUnityBridge.this.onBannerFailedToShow(pradoError.getMessage());
            }

            @Override
            public void onAdImpression() {
                PradoUnityBridge.this.onBannerImpression();
            }

            @Override
            public void onAdLoaded() {
                PradoUnityBridge.this.onBannerLoaded();
                // With auto-show on, a successful load shows the banner at once; otherwise it
                // waits for an explicit show call.
                if(mAutoShowBanner){
                    PradoUnityBridge.this.showBannerAd();
                }
            }

            @Override
            public void onAdShown() {
                PradoUnityBridge.this.onBannerShown();
            }
        });


    }

    @Override
    protected void loadInterstitialAd_() {
        // Unlike the banner, each call requests a new interstitial; the ad reaches mInterstitialAd
        // only when onAdLoaded fires.
        PradoInterstitialAd.Companion.load(mActivity, new PradoInterstitialAdCallback() {
            @Override
            public void onAdClosed(PradoInterstitialAd pradoInterstitialAd) {
                Log.d(TAG, "onAdClosed");
                PradoUnityBridge.this.onInterstitialClosed();
            }

            @Override
            public void onAdFailedToLoad(PradoError pradoError) {
                // The full error goes to logcat, while the base class receives only its message.
                Log.e(TAG, "onAdFailedToLoad::"+pradoError.toString());
                PradoUnityBridge.this.onInterstitialFailedToLoad(pradoError.getMessage());
            }

            @Override
            public void onAdFailedToShow(PradoInterstitialAd pradoInterstitialAd, PradoError pradoError) {
                Log.e(TAG, "onAdFailedToShow::"+pradoError.toString());
                PradoUnityBridge.this.onInterstitialFailedToShow(pradoError.getMessage());
            }

            @Override
            public void onAdImpression(PradoInterstitialAd pradoInterstitialAd) {
                Log.d(TAG, "onAdImpression");
                PradoUnityBridge.this.onInterstitialImpression();
            }

            @Override
            public void onAdLoaded(PradoInterstitialAd pradoInterstitialAd) {
                Log.d(TAG, "onAdLoaded");
                // Stored before notifying, so code reacting to onInterstitialLoaded already finds
                // the ad in mInterstitialAd.
                mInterstitialAd = pradoInterstitialAd;
                PradoUnityBridge.this.onInterstitialLoaded();
            }

            @Override
            public void onAdShown(PradoInterstitialAd pradoInterstitialAd) {
                Log.d(TAG, "onAdShown");
                PradoUnityBridge.this.onInterstitialShown();
            }
        });
    }

    @Override
    protected void	loadRewardedAd_(){
        // Like the interstitial path, each call requests a new rewarded ad, and mRewardedAd is set
        // only on success.
        PradoRewardedAd.Companion.load(mActivity, new PradoRewardedAdCallback() {
            @Override
            public void onAdClosed(@NotNull PradoRewardedAd pradoRewardedAd) {
                PradoUnityBridge.this.onRewardedClosed();
            }

            @Override
            public void onAdFailedToLoad(@NotNull PradoError pradoError) {
                Log.e(TAG, "onAdFailedToLoad::"+pradoError.toString());
                PradoUnityBridge.this.onRewardedFailedToLoad(pradoError.getMessage());
            }

            @Override
            public void onAdFailedToShow(@NotNull PradoRewardedAd pradoRewardedAd, @NotNull PradoError pradoError) {
                Log.e(TAG, "onAdFailedToShow::"+pradoError.toString());
                PradoUnityBridge.this.onRewardedFailedToShow(pradoError.getMessage());

            }

            @Override
            public void onAdImpression(@NotNull PradoRewardedAd pradoRewardedAd) {
                Log.d(TAG, "onAdImpression");
                PradoUnityBridge.this.onRewardedImpression();
            }

            @Override
            public void onAdLoaded(@NotNull PradoRewardedAd pradoRewardedAd) {
                // Stored before notifying, so getIsRewardedLoaded_ returns true for anything that
                // reacts to onRewardedLoaded.
                mRewardedAd = pradoRewardedAd;
                PradoUnityBridge.this.onRewardedLoaded();

            }

            @Override
            public void onAdShown(@NotNull PradoRewardedAd pradoRewardedAd) {
                Log.d(TAG, "onAdShown");
                PradoUnityBridge.this.onRewardedShown();
            }

            @Override
            public void onRewardReceived(@NotNull PradoRewardedAd pradoRewardedAd) {
                // The reward arrives as its own event, separate from closing; its order relative
                // to onAdClosed is decided by the SDK.
                PradoUnityBridge.this.onRewardedReceived();
            }
        });
    }

    protected void showRewarded_() {
        // Precondition: a rewarded ad has loaded, since mRewardedAd stays null until the first
        // onAdLoaded; getIsRewardedLoaded_ reports whether that holds.
        mRewardedAd.show();
    }
}
