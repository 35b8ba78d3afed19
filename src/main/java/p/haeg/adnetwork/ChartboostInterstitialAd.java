/*
 * Mediated interstitial handler for Chartboost ads. The constructor fetches the registered
 * Chartboost interstitial adapter and builds the ad unit from the mediator's ad reference. On load
 * and on show, sendEvent starts a web-view extraction tagged with the lifecycle method name, using
 * that adapter's JSON metadata config. Ad data and JSON come from extractor holders rather than
 * from the ad object, and a SurfaceView found in the displayed activity is posted as player data.
 */
package p.haeg.adnetwork;

import B5.N_2;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class ChartboostInterstitialAd extends MediatedAdNetwork {
    /**
     * Must be set before any lifecycle callback, because sendEvent reads its config.
     */
    public ChartboostInterstitialAdapter2 chartboostAd;

    public ChartboostInterstitialAd(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdInfo(adNetworkParams), false);

        // Loaded before the enricher runs, so the adapter is in place for callbacks triggered
        // during or after ad-object handling.
        loadChartboostAd();
        handleAdObjectWithEnricher(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null);
    }

    /**
     * Combines the event bus, scope, the two Chartboost full-screen activity class names, the
     * interstitial format, the mediator's SDK and placement id, and a player-mute config into the
     * ad data passed to the superclass.
     */
    public static RewardedAdData createAdInfo(AdNetworkParams adNetworkParams) {
        return new RewardedAdData(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.CHARTBOOST,
                JsonUtils2.INSTANCE.toStringListOf("com.chartboost.sdk.view.CBImpressionActivity", "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getAdSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(),
                createPlayerConfig(adNetworkParams),
                null
        ));
    }

    @Override
    public void onAdShown(@Nullable Object adObject) {
        super.onAdShown(adObject);
        sendEvent(adObject, "onAdDisplayed");
    }

    @Nullable
    @Override
    public Object createAdData(@Nullable Object adObject, @Nullable String responseBody) {
        // Ignores both arguments and returns the data held by the params' ad view holder, or null
        // when there is none.
        final var loadedAd = getParams().getAdViewHolder();

        return loadedAd != null ? loadedAd.getData() : null;
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);

        // Searches the shown activity by class name. The player-data event is posted only when a
        // SurfaceView is found.
        var surfaceView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (surfaceView != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, surfaceView);
        }
    }

    @Nullable
    @Override
    public JSONObject extractAdJson(@NonNull Object ad) {
        // Returns null when adUnit has no extractor, which includes the case where handleAdObject
        // caught an exception.
        final var loadedAd = adUnit.getExtractor();
        if (loadedAd == null) {
            return null;
        }

        var data = loadedAd.getData();
        // The cast assumes the extractor's data is a JSONObject; any other type throws
        // ClassCastException.
        return data != null ? (JSONObject) data : null;
    }

    /**
     * methodName labels which lifecycle step triggered the extraction, for example "onAdLoaded" or
     * "onAdDisplayed".
     */
    public final void sendEvent(Object adObject, String methodName) {
        getWebViewExtractor().startExtraction(new ReflectionCallConfig(getParams().getScope(), ReflectionId.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW, adObject,
                chartboostAd.getConfig().getJsonMD(), verificationHelper, ChartboostInterstitialAd.class, methodName, null));
    }

    public static AdSessionHandler createPlayerConfig(AdNetworkParams adNetworkParams) {
        return new PlayerMuteMonitor(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdDataType.JSON,
                adNetworkParams.getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                N_2.a(),
                N_2.c(),
                null,
                PlayerConfigOwner.AD,
                null
        ));
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object o) {
        // Always returns null.
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        super.onAdLoaded(adObject);
        sendEvent(adObject, "onAdLoaded");
    }

    public final void loadChartboostAd() {
        // The cast fails if the adapter registered for this SDK and format is of another type.
        chartboostAd = (ChartboostInterstitialAdapter2) AdapterManager.getDefaultInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public void handleAdObject(Object adObject, MediatorExtraData adInfo2) {
        try {
            // The unit is built with an interstitial JSON native type; on failure the error is
            // logged and adUnit keeps its previous value.
            this.adUnit = new ChartboostRewardedAd2(adObject, getActivityClassNameList(), adInfo2, NativeAdType.INTERSTITIAL_AD_JSON, (AdMetaDataExtractor) this.getParams().getAdViewHolder(), this.getEventBus());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }
}
