/*
 * Hooks MibeFen into LevelPlay interstitial callbacks by replacing the listener registered by the
 * Unity bridge with a MibeFen wrapper, and puts the bridge's listener back on unwatch. Only the
 * legacy interstitial id "interstitial" leads to any hooking; other interstitial ids and all
 * rewarded ids are only logged in debug mode. watchInterstitial reads the bridge's current
 * listener by reflection, passes it to MibeFen.addInterstitial together with the shared
 * ahInterstitial, and installs the returned wrapper with IronSource. A flag stops repeat watches
 * from wrapping again until unwatch clears it.
 */
package com.mibefen.unity.mediation.ironsource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.levelplay.interstitial.IronsourceInterstitialAd;
import com.mibefen.unity.mediation.AHUnityMediators;
import com.mibefen.unity.mediation.utils.Logger;
import com.mibefen.unity.mediation.utils.ReflectionUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.ironsource.unity.androidbridge.AndroidBridge;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class AHLevelPlayPlugin {

    /**
     * The legacy API uses these generic names in place of real ad unit ids, and the watch methods
     * switch on them.
     */
    public static final String IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID = "interstitial";
    public static final String IRONSOURCE_LEGACY_REWARDED_AD_UNIT_ID = "rewarded";

    //region Interstitial
    private AtomicBoolean isWatchingInterstitial = new AtomicBoolean(false);
    @NonNull
    private WeakReference<LevelPlayInterstitialListener> originalLevelPlayInterstitial = new WeakReference<>(null);

    /**
     * The same instance, created with an empty unit id, is used by every legacy watch, state query
     * and removal, so MibeFen tracks one legacy interstitial across all of them.
     */
    private IronsourceInterstitialAd ahInterstitial =  new IronsourceInterstitialAd("");
    public AdResult getLegacyInterstitialState() {
        // Reports MibeFen's current result for the shared legacy interstitial.
        return ahInterstitial != null ? MibeFen.getInterstitialResult(ahInterstitial) : new AdResult(AdStateResult.UNKNOWN);
    }
    //endregion

    //region Rewarded

    @NonNull
    private WeakReference<LevelPlayRewardedVideoManualListener> originalLevelPlayRewardedVideoManualListener = new WeakReference<>(null);

    //region watch and unwatch
    public void watchInterstitial(@NonNull String adUnitId) {
        switch (adUnitId) {
            case IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID:
                // A second legacy watch while the flag is set only logs, so the wrapper is never
                // wrapped again.
                if (!isWatchingInterstitial.get()) {
                    //Legacy API - adUnitId doesn't have any affect
                    try {
                        AndroidBridge bridge = AHLevelPlayHelper.getInstance().getLevelPlayBridge();
                        if (bridge != null) {
                            //region Bridge
                            // Keep the bridge's own listener so it can be restored on unwatch
                            originalLevelPlayInterstitial = new WeakReference<>((LevelPlayInterstitialListener) ReflectionUtils.getObjectUsingParameterName(bridge, "mLevelPlayInterstitialWrapper", LevelPlayInterstitialListener.class));
                            // The listener read from the bridge is what MibeFen wraps, and the
                            // returned listener is expected to forward callbacks to it.
                            LevelPlayInterstitialListener ahLevelPlayInterstitialListener = MibeFen.addInterstitial(AdSdk.IRONSOURCE, ahInterstitial, originalLevelPlayInterstitial.get(), AHUnityMediators.ahAnalyze);
                            // A null wrapper leaves the bridge's listener installed and the flag
                            // false, so a later call can try again.
                            if (ahLevelPlayInterstitialListener != null) {
                                isWatchingInterstitial.set(true);
                                // Replaces the bridge's listener with the wrapper so interstitial
                                // callbacks pass through MibeFen first.
                                IronSource.setLevelPlayInterstitialListener(ahLevelPlayInterstitialListener);
                                if (AHUnityMediators.isPublisherRunOnDebug) {
                                    Logger.INSTANCE.i("[3003] MibeFen is watching LevelPlay (Legacy) Interstitial");
                                }
                            } else if (AHUnityMediators.isPublisherRunOnDebug) {
                                Logger.INSTANCE.i("[3004] MibeFen LevelPlay (legacy) Couldn't set Listener: " + adUnitId);
                            }
                            //endregion
                        }
                        else if (AHUnityMediators.isPublisherRunOnDebug) {
                            Logger.INSTANCE.e("[3002] Couldn't Watch LevelPlay Interstitial");
                        }
                    } catch (Exception e) {
                        if (AHUnityMediators.isPublisherRunOnDebug) {
                            Logger.INSTANCE.e("[3005] Couldn't Watch LevelPlay Interstitial");
                        }
                    }
                } else if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.i("[3001] MibeFen LevelPlay (legacy) Already Watch Interstitial: " + adUnitId);
                }
                break;
            // Any non-legacy interstitial id is only logged here, and no listener is changed.
            default:
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.i("[3000] MibeFen is watching LevelPlay (new) Interstitial: " + adUnitId);
                }
                break;
        }
    }

    public void watchRewarded(@NonNull String adUnitId) {
        switch (adUnitId) {
            // The legacy rewarded id is not supported, so it only produces an error log.
            case IRONSOURCE_LEGACY_REWARDED_AD_UNIT_ID:
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.e("[3007] MibeFen Do Not Support LevelPlay Legacy API with Generic adUnitId name: " + adUnitId);
                }
                break;
            default:
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.i("[3006] MibeFen is watching LevelPlay (new) Rewarded: " + adUnitId);
                }
                break;
        }
    }
    //endregion

    //region unwatch
    public void unwatch(@NonNull AdFormat adFormat, @Nullable String adUnitId) {
        // Formats other than INTERSTITIAL and REWARDED do nothing.
        switch (adFormat) {
            case INTERSTITIAL:
                //Legacy API - adUnitId doesn't have any affect
                MibeFen.removeInterstitial(ahInterstitial);
                if (originalLevelPlayInterstitial.get() != null) {
                    IronSource.setLevelPlayInterstitialListener(originalLevelPlayInterstitial.get());
                }
                isWatchingInterstitial.set(false);
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.i("[3008] MibeFen is stop watching LevelPlay Interstitial");
                }
                break;
            // Rewarded only logs, matching watchRewarded, which installs no listener.
            case REWARDED:
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.i("[3009] MibeFen is stop watching LevelPlay Rewarded: " + adUnitId);
                }
                break;
        }
    }
    //endregion
}
