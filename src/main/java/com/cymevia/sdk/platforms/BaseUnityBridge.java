/*
 * Connects Unity C# calls to the SDK's ads and sends ad events back to a Unity game object. The
 * public load and show methods check state on the caller's thread, then run the subclass hooks
 * (the methods ending in an underscore) on the activity's UI thread. The subclass fills
 * mBannerView, mInterstitialAd and mRewardedAd and calls the protected on* methods. Each of those
 * methods sends a Unity message with the same name as the method. Without an Activity as context,
 * all UI-thread work is skipped.
 */
package com.cymevia.sdk.platforms;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cymevia.sdk.ads.banner.KPBannerView;
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAd;
import com.unity3d.player.UnityPlayer;

/**
 * What Unity C# calls: the load and show methods run the SDK's hooks on the UI thread, and every
 * ad event goes back to the game object as a message named after the event.
 */
public abstract class BaseUnityBridge {
    protected Activity mActivity;
    protected String mGameObject;
    protected KPBannerView mBannerView;
    /**
     * Stored by loadBannerAd for the subclass; this class does not read it.
     */
    protected boolean mAutoShowBanner;
    protected KPFullScreenAd mInterstitialAd;
    protected KPFullScreenAd mRewardedAd;

    public BaseUnityBridge(Context context) {
        if (context instanceof Activity) mActivity = (Activity) context;
    }

    public abstract String getSDKVersion();

    public abstract boolean isInitialised();

    protected abstract void loadBannerAd_();

    protected abstract void loadInterstitialAd_();

    protected abstract void loadRewardedAd_();

    protected abstract void showRewarded_();

    protected abstract boolean getIsRewardedLoaded_();

    private void onUiThread(Runnable runnable) {
        // Without an Activity the work is dropped, not run inline.
        if (mActivity != null) mActivity.runOnUiThread(runnable);
    }

    private void send(String method, String message) {
        // A null message is sent to Unity as an empty string.
        UnityPlayer.UnitySendMessage(mGameObject, method, message == null ? "" : message);
    }

    public void loadBannerAd(boolean autoShow) {
        if (!isInitialised()) {
            onBannerFailedToLoad("SDK not initialised");
            return;
        }
        mAutoShowBanner = autoShow;
        // The subclass hook runs first, so it can create mBannerView before load is called on it.
        onUiThread(() -> {
            loadBannerAd_();
            if (mBannerView != null) mBannerView.load();
        });
    }

    /** Puts the banner over the game and shows it. */
    public void showBannerAd() {
        onUiThread(() -> {
            if (mBannerView == null) {
                onBannerFailedToShow("Banner not loaded");
                return;
            }
            // The banner view is added to the activity only once, filling the content area; later
            // shows reuse it.
            if (mBannerView.getParent() == null) {
                mActivity.addContentView(mBannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mBannerView.setVisibility(View.VISIBLE);
            mBannerView.show();
        });
    }

    public void hideBannerAd() {
        onUiThread(() -> {
            if (mBannerView != null) mBannerView.close();
        });
    }

    public void loadInterstitialAd() {
        if (!isInitialised()) {
            onInterstitialFailedToLoad("SDK not initialised");
            return;
        }
        onUiThread(this::loadInterstitialAd_);
    }

    public boolean getIsInterstitialLoaded() {
        KPFullScreenAd ad = mInterstitialAd;
        return ad != null && ad.isLoaded();
    }

    public void showInterstitialAd() {
        // Checked on the calling thread before posting; mInterstitialAd is read again on the UI
        // thread when show runs.
        if (!getIsInterstitialLoaded()) {
            onInterstitialFailedToShow("Interstitial not loaded");
            return;
        }
        onUiThread(() -> mInterstitialAd.show());
    }

    public void loadRewardedAd() {
        if (!isInitialised()) {
            onRewardedFailedToLoad("SDK not initialised");
            return;
        }
        onUiThread(this::loadRewardedAd_);
    }

    public boolean getIsRewardedLoaded() {
        return getIsRewardedLoaded_();
    }

    public void showRewardedAd() {
        // The subclass hook decides whether a rewarded ad is loaded, since this class does not
        // check mRewardedAd itself.
        if (!getIsRewardedLoaded_()) {
            onRewardedFailedToShow("Rewarded not loaded");
            return;
        }
        onUiThread(this::showRewarded_);
    }

    /**
     * Each event method sends a message named after itself, so the game object's handlers must use
     * the same names.
     */
    protected void onSDKInitSuccess() { send("onSDKInitSuccess", null); }
    protected void onSDKInitError(String error) { send("onSDKInitError", error); }

    protected void onBannerLoaded() { send("onBannerLoaded", null); }
    protected void onBannerFailedToLoad(String error) { send("onBannerFailedToLoad", error); }
    protected void onBannerShown() { send("onBannerShown", null); }
    protected void onBannerFailedToShow(String error) { send("onBannerFailedToShow", error); }
    protected void onBannerImpression() { send("onBannerImpression", null); }
    protected void onBannerClosed() { send("onBannerClosed", null); }

    protected void onInterstitialLoaded() { send("onInterstitialLoaded", null); }
    protected void onInterstitialFailedToLoad(String error) { send("onInterstitialFailedToLoad", error); }
    protected void onInterstitialShown() { send("onInterstitialShown", null); }
    protected void onInterstitialFailedToShow(String error) { send("onInterstitialFailedToShow", error); }
    protected void onInterstitialImpression() { send("onInterstitialImpression", null); }
    protected void onInterstitialClosed() { send("onInterstitialClosed", null); }

    protected void onRewardedLoaded() { send("onRewardedLoaded", null); }
    protected void onRewardedFailedToLoad(String error) { send("onRewardedFailedToLoad", error); }
    protected void onRewardedShown() { send("onRewardedShown", null); }
    protected void onRewardedFailedToShow(String error) { send("onRewardedFailedToShow", error); }
    protected void onRewardedImpression() { send("onRewardedImpression", null); }
    protected void onRewardedClosed() { send("onRewardedClosed", null); }
    protected void onRewardedReceived() { send("onRewardedReceived", null); }
}
