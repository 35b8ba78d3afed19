/*
 * Tracks a rewarded ad whose data arrives as JSON. The constructor builds the ad unit with a
 * mute-monitoring player config, loads the rewarded config, and then hands the ad object to
 * handleAdObjectWithEnricher. Webview extraction events are sent from two points: when the ad
 * loads, and when the ad object is extracted at display. When the ad's activity appears, the first
 * SurfaceView found in it is posted as the player view. Both JSON and ad data are read back from
 * the view holder's stored data.
 */
package p.haeg.adnetwork;

import B5.N_2;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class JsonAdAdapter extends MediatedAdNetwork {

    public RewardedConfig5 rewardedConfig;

    public JsonAdAdapter(@NonNull AdNetworkParams adNetworkParams) {
        // createAdUnit is static because it must run inside the super call. loadConfig precedes
        // handleAdObjectWithEnricher so rewardedConfig is set before any sendWebViewEvent call
        // reads it.
        super(adNetworkParams, createAdUnit(adNetworkParams), false);
        loadConfig();
        handleAdObjectWithEnricher(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null);
    }

    /**
     * The two activity class names identify the ad's full-screen activities for the feature
     * params.
     */
    public static RewardedAdData createAdUnit(AdNetworkParams adNetworkParams) {
        return new RewardedAdData(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.CHARTBOOST,
                        JsonUtils2.INSTANCE.toStringListOf(
                                "com.chartboost.sdk.view.CBImpressionActivity",
                                "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"
                        ),
                        AdFormat.REWARDED,
                        adNetworkParams.getMediatorExtraData().getAdSdk(),
                        adNetworkParams.getMediatorExtraData().getPlacementId(),
                        createPlayerConfig(adNetworkParams),
                        null
                )
        );
    }

    public static AdSessionHandler createPlayerConfig(AdNetworkParams adNetworkParams) {
        return new PlayerMuteMonitor(
                new PlayerParams(
                        AdSdk.CHARTBOOST,
                        AdFormat.REWARDED,
                        AdDataType.JSON,
                        adNetworkParams.getScope(),
                        ReflectionId.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                        N_2.a(),
                        N_2.b(),
                        null,
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // Looks for the video surface by class name, and posts it as player data only when one is
        // found.
        View videoView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (videoView != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, videoView);
        }
    }

    @Nullable
    @Override
    public JSONObject extractAdJson(@NonNull Object ad) {
        // The ad argument is unused; a missing holder or missing data gives null, and data that is
        // not a JSONObject makes the cast throw.
        AdViewHolder adViewHolder = adUnit.getExtractor();
        Object data = adViewHolder != null ? adViewHolder.getData() : null;
        if (data != null) {
            return (JSONObject) data;
        }
        return null;
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object o) {
        // Used here only to fire the display-time extraction event; no ad object is ever returned.
        sendWebViewEvent(o, "onAdDisplayedExcludeData");
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object o) {
        // The base handling runs before the load event is sent.
        super.onAdLoaded(o);
        sendWebViewEvent(o, "onAdLoaded");
    }

    public final void loadConfig() {
        rewardedConfig = (RewardedConfig5) AdapterManager.getDefaultInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    /**
     * context tags which lifecycle point triggered the reflection extraction, and the JSON
     * metadata comes from the rewarded webview details.
     */
    public final void sendWebViewEvent(Object ad, String context) {
        getWebViewExtractor().startExtraction(
                new ReflectionCallConfig(
                        getParams().getScope(),
                        ReflectionId.CHARTBOOST_REWARDED_JSON_WEBVIEW,
                        ad,
                        rewardedConfig.getWebViewDetails().getJsonMD(),
                        verificationHelper,
                        JsonAdAdapter.class,
                        context,
                        null));
    }

    @Override
    public void handleAdObject(Object o, MediatorExtraData adInfo) {
        try {
            // Any failure, including a holder that is not a AdMetaDataExtractor, is logged and
            // leaves adUnit unchanged.
            this.adUnit = new ChartboostRewardedAd2(o, getActivityClassNameList(), adInfo, NativeAdType.REWARDED_AD_JSON, (AdMetaDataExtractor) getParams().getAdViewHolder(), getEventBus());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Nullable
    @Override
    public Object createAdData(@Nullable Object o, @Nullable String tag) {
        // Both arguments are ignored; the result is the holder's stored data, or null when there
        // is no holder or no data.
        AdViewHolder adViewHolder = getParams().getAdViewHolder();
        Object data = adViewHolder != null ? adViewHolder.getData() : null;
        if (data != null) {
            return data;
        }
        return null;
    }
}
