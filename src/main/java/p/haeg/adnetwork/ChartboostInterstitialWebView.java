/*
 * Wraps a Chartboost interstitial and follows its WebView and video surface. The constructor
 * fetches the interstitial config into chartboostAd, then loads the ad. trackWebView starts a
 * reflective WebView search from the ad object on load and from the activity on display, where the
 * activity's SurfaceView is first posted as player data.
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

/**
 * Chartboost interstitial whose markup is neither VAST nor JSON (the web view ad): the interstitial
 * twin of ChartboostRewardedAd. It finds the ad's WebView by reflection on load and on display.
 */
public class ChartboostInterstitialWebView extends BaseAdAdapter2 {

    /**
     * Set once in the constructor; trackWebView dereferences it, so it must hold the config before
     * onAdLoaded or onAdActivityDisplayed runs.
     */
    public ChartboostInterstitialAdapter2 chartboostAd;

    public ChartboostInterstitialWebView(@NonNull AdNetworkParams adNetworkParams) {
        // The mute monitor uses the Chartboost interstitial media player reflection ID and MRAID
        // as the data type.
        super(adNetworkParams, new RewardedAdData(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.CHARTBOOST,
                JsonUtils2.INSTANCE.toStringListOf(
                        "com.chartboost.sdk.view.CBImpressionActivity",
                        "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"
                ),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getAdSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(),
                new PlayerMuteMonitor(new PlayerParams(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, AdDataType.MRAID,
                        adNetworkParams.getScope(), ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                        N_2.c(), N_2.b(), null, PlayerConfigOwner.AD, null)),
                null
        )), false);
        // The config is read before loading, because trackWebView reads its web view depth.
        chartboostAd = (ChartboostInterstitialAdapter2) AdapterManager.getDefaultInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
        loadAdWithPlacement(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        try {
            // The ad view holder is cast to AdMetaDataExtractor; a failing cast or constructor is
            // logged below and adData keeps its earlier value.
            this.adData = new ChartboostRewardedAd2(ad, getActivityClassNameList(), adInfo, null,
                    (AdMetaDataExtractor<Object>) getParams().getAdViewHolder(), getEventBus());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        trackWebView(ad, "onAdLoaded");
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // Only the class name android.view.SurfaceView is searched; with none found, no player
        // event is posted, but the WebView search still runs.
        View playerView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (playerView != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
        trackWebView(activity, "onAdDisplayed");
    }

    public final void trackWebView(Object from, String eventName) {
        // The reflection path is the config's web view details resolved for the mediator's SDK and
        // the interstitial format; the event name tags which pass started the search.
        getWebViewExtractor().startExtraction(new ReflectionCallConfig(getParams().getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_WEBVIEW, from,
                chartboostAd.getWebViewDetails().getActualMd(getParams().getMediatorExtraData().getAdSdk(), AdFormat.INTERSTITIAL),
                adVerifier, ChartboostInterstitialWebView.class, eventName, null));
    }
}
