/*
 * Monitors a Chartboost VAST interstitial. The constructor builds, through static helpers, a
 * RewardedAdData that names two Chartboost activity classes and wraps a PlayerMuteMonitor over
 * interstitial VAST player parameters. It then fetches the shared Chartboost interstitial adapter
 * and runs processBlock on the ad reference. processAd wraps the ad in a ChartboostRewardedAd2. On
 * load and on activity display, trackEvent starts a web-view extraction using VAST metadata from
 * the shared adapter. On display, a SurfaceView found in the activity is also posted as player
 * data.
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

public class ChartboostInterstitialVast extends AbstractBlockingAd {

    public ChartboostInterstitialAdapter2 chartboostAd;

    public ChartboostInterstitialVast(@NonNull AdNetworkParams params) {
        // buildAdapter is static because it has to produce the base class's data before super can
        // run.
        super(params, buildAdapter(params), false);
        // initAd sets chartboostAd during construction, because trackEvent reads it in the later
        // load and display callbacks.
        initAd();
        processBlock(params.getAdRef(), params.getMediatorExtraData(), null);
    }

    /**
     * The two class names are passed as this ad's activity list, alongside the INTERSTITIAL
     * format, the mediator SDK and placement id, and the player monitor.
     */
    public static RewardedAdData buildAdapter(AdNetworkParams params) {
        return new RewardedAdData(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.CHARTBOOST,
                JsonUtils2.INSTANCE.toStringListOf(
                        "com.chartboost.sdk.view.CBImpressionActivity",
                        "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"
                ),
                AdFormat.INTERSTITIAL,
                params.getMediatorExtraData().getAdSdk(),
                params.getMediatorExtraData().getPlacementId(),
                buildPlayer(params), null));
    }

    public static AdSessionHandler buildPlayer(AdNetworkParams params) {
        // The player is described as Chartboost, INTERSTITIAL, VAST data, with the interstitial
        // media-player reflection id and AD as the config owner.
        PlayerParams player = new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                params.getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                N_2.c(),
                N_2.b(),
                null,
                PlayerConfigOwner.AD, null
        );
        return new PlayerMuteMonitor(player);

    }


    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // Player data is posted before the display event is tracked, so both happen for each
        // displayed activity.
        notifyPlayerDataReady(activity);
        trackEvent(activity, "onAdDisplayed");
    }

    public final void notifyPlayerDataReady(Activity activity) {
        // The lookup is by the class name android.view.SurfaceView, and nothing is posted when no
        // such view is found.
        View baseWebView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
        if(baseWebView != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, baseWebView);
        }
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        trackEvent(ad, "onAdLoaded");
    }


    public final void initAd() {
        chartboostAd = (ChartboostInterstitialAdapter2) AdapterManager.getDefaultInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    /**
     * A failure while building the wrapper is logged and swallowed, which leaves adapter at its
     * previous value.
     */
    @Override
    public void processAd(Object ad, MediatorExtraData data) {
        try {
            adapter = new ChartboostRewardedAd2(
                    ad,
                    getActivityClassNameList(),
                    data,
                    NativeAdType.INTERSTITIAL_VAST,
                    (AdMetaDataExtractor) getParams().getAdViewHolder(),
                    getEventBus()
            );
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onAdShown(@Nullable Object ad) {
        super.onAdShown(ad);
    }

    public final void trackEvent(Object ad, String event) {
        // Each call starts its own extraction, keyed by the Chartboost VAST web-view reflection id
        // and carrying the event name, either "onAdLoaded" or "onAdDisplayed".
        getWebViewExtractor().startExtraction(
                new ReflectionCallConfig(getParams().getScope(),
                        ReflectionId.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW,
                        ad,
                        chartboostAd.getWebViewDetails().getVastMD(),
                        adBlockManager,
                        ChartboostInterstitialVast.class,
                        event,
                        null
                ));
    }


}
