/*
 * Keeps one ad wrapper per ad unit id for each of three kinds (interstitial, rewarded and banner)
 * in static maps, so repeated create calls with one id return the same object. Each map is guarded
 * by synchronizing on that map. Release removes the ids and detaches the wrapper's callback, and a
 * later create for the same id builds a new wrapper. Any exception is logged, and a create then
 * returns null.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.ads.banner.MaticooBannerAd;
import com.vallania.sdk.ads.interstitialads.MaticooInterstitialVideoAd;
import com.vallania.sdk.ads.rewardads.RewardVideoAd2;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.HashMap;
import java.util.Map;

public class MaticooSDKManager {

    /**
     * Maps keyed by ad unit id; they live for the process, so a wrapper stays reachable until
     * released.
     */
    private static final Map<String, MaticooInterstitialVideoAd> interstitialVideoVideoHandlerMap = new HashMap<>();
    private static final Map<String, RewardVideoAd2> rewardVideoVideoHandlerMap = new HashMap<>();
    private static final Map<String, MaticooBannerAd> bannerVideoVideoHandlerMap = new HashMap<>();

    private static final Object lock = new Object();

    public static MaticooInterstitialVideoAd createInterstitialVideoAd(Context activity, String adUnitId) {
        try {
            MaticooInterstitialVideoAd maticooInterstitialVideoAd;
            // The lookup and the insert happen under one lock, so two threads asking for the same
            // id cannot both create a wrapper.
            synchronized (interstitialVideoVideoHandlerMap) {
                // 检查是否已经有对应的 InterstitialVideoHandler 实例
                if (interstitialVideoVideoHandlerMap.containsKey(adUnitId)) {
                    maticooInterstitialVideoAd = interstitialVideoVideoHandlerMap.get(adUnitId);
                } else {
                    // Only the first call for an id uses its context; later calls get the cached
                    // wrapper and their context is ignored.
                    maticooInterstitialVideoAd = new MaticooInterstitialVideoAd(activity, adUnitId);
                    interstitialVideoVideoHandlerMap.put(adUnitId, maticooInterstitialVideoAd);
                }
            }

            // The wrapper is returned outside the lock; it is a shared instance, so any caller
            // using the same id may change its callbacks.
            return maticooInterstitialVideoAd;
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [MaticooSDKManager] createInterstitialVideoAd Failed: ", e));
            // Callers get null on failure, not an exception.
            return null;
        }
    }

    public static RewardVideoAd2 createRewardVideoAd(Context activity, String adUnitId) {
        try {
            RewardVideoAd2 rewardVideoHandler;
            // Same check-and-create pattern as above, under the reward map's own lock, so the
            // three kinds never block one another.
            synchronized (rewardVideoVideoHandlerMap) {
                // 检查是否已经有对应的 RewardVideoHandler 实例
                if (rewardVideoVideoHandlerMap.containsKey(adUnitId)) {
                    rewardVideoHandler = rewardVideoVideoHandlerMap.get(adUnitId);
                } else {
                    // 创建新的 RewardVideoHandler 实例并添加到 HashMap
                    rewardVideoHandler = new RewardVideoAd2(activity, adUnitId);
                    rewardVideoVideoHandlerMap.put(adUnitId, rewardVideoHandler);
                }
            }

            return rewardVideoHandler;
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [MaticooSDKManager] createRewardVideoAd Failed: ", e));
            return null;
        }
    }

    /**
     * Banners take no context, so nothing seeds the shared application context on this path.
     * Example: two calls with "u1" return the same object; after releaseMaticooBannerAd("u1"), the
     * next call creates a new one.
     */
    public static MaticooBannerAd createMaticooBannerAd(String adUnitId) {
        try {
            MaticooBannerAd maticooBannerAd;
            synchronized (bannerVideoVideoHandlerMap) {
                // 检查是否已经有对应的 MaticooBannerAd 实例
                if (bannerVideoVideoHandlerMap.containsKey(adUnitId)) {
                    maticooBannerAd = bannerVideoVideoHandlerMap.get(adUnitId);
                } else {
                    maticooBannerAd = new MaticooBannerAd(adUnitId);
                    bannerVideoVideoHandlerMap.put(adUnitId, maticooBannerAd);
                }
            }

            return maticooBannerAd;
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [MaticooSDKManager] createMaticooBannerAd Failed: ", e));
            return null;
        }
    }

    /**
     * A null array is ignored and null or empty ids are skipped; an id with no wrapper just
     * removes nothing.
     */
    public static void releaseInterstitialVideoHandler(String... adUnitIds) {
        try {
            synchronized (interstitialVideoVideoHandlerMap) {
                if (adUnitIds != null) {
                    for (String adUnitId : adUnitIds) {
                        if (!TextUtils.isEmpty(adUnitId)) {
                            MaticooInterstitialVideoAd handler = interstitialVideoVideoHandlerMap.get(adUnitId);
                            // The entry is removed before the callback is cleared, both under the
                            // map lock, so no create call can see the entry mid-release.
                            interstitialVideoVideoHandlerMap.remove(adUnitId);
                            if (handler != null) {
                                handler.setAdCallbacks(null);
                            }
                        }
                    }
                }

            }
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [MaticooSDKManager] releaseInterstitialVideoHandler Failed: ", e));
        }
    }

    public static void releaseRewardVideoHandler(String... adUnitIds) {
        try {
            synchronized (rewardVideoVideoHandlerMap) {
                if (adUnitIds != null) {
                    for (String adUnitId : adUnitIds) {
                        if (!TextUtils.isEmpty(adUnitId)) {
                            RewardVideoAd2 handler = rewardVideoVideoHandlerMap.get(adUnitId);
                            rewardVideoVideoHandlerMap.remove(adUnitId);
                            if (handler != null) {
                                // The reward wrapper has no callback setter, so its controller's
                                // callback field is cleared directly.
                                BaseAdController controller = handler.controller;
                                if (controller != null) {
                                    controller.callback = null;
                                }
                            }
                        }
                    }
                }

            }
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [MaticooSDKManager] releaseRewardVideoHandler Failed: ", e));
        }
    }

    public static void releaseMaticooBannerAd(String... adUnitIds) {
        try {
            synchronized (bannerVideoVideoHandlerMap) {
                if (adUnitIds != null) {
                    for (String adUnitId : adUnitIds) {
                        if (!TextUtils.isEmpty(adUnitId)) {
                            MaticooBannerAd handler = bannerVideoVideoHandlerMap.get(adUnitId);
                            bannerVideoVideoHandlerMap.remove(adUnitId);
                            if (handler != null) {
                                // This clears the same callback that MaticooBannerAd.destroy
                                // clears, without its log line.
                                handler.setAdCallbacks(null);
                            }
                        }
                    }
                }

            }
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [MaticooSDKManager] releaseMaticooBannerAd Failed: ", e));
        }
    }
}
