package p.haeg.adnetwork;

import B5.N_2;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

/**
 * Rewarded VAST adapter for Chartboost. It reports the player surface and searches the ad
 * activity's webview by reflection.
 */
public class VastAdAdapter extends AbstractBlockingAd {

    @Nullable
    public RewardedConfig5 rewardedPlayer;

    public VastAdAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdUnit(adNetworkParams), false);
        // rewardedPlayer is read only here, so trackVastWebView uses the config present at
        // construction.
        initVastPlayer();
        processBlock(null, adNetworkParams.getMediatorExtraData(), null);
    }

    @NonNull
    public static RewardedAdData createAdUnit(@NonNull AdNetworkParams adNetworkParams) {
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

    @NonNull
    public static AdSessionHandler createPlayerConfig(AdNetworkParams adNetworkParams) {
        return new PlayerMuteMonitor(
                new PlayerParams(
                        AdSdk.CHARTBOOST,
                        AdFormat.REWARDED,
                        AdDataType.VAST,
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
        // The surface view lookup runs before the null check. Only the webview reflection call
        // requires a non-null activity.
        attachSurfaceView(activity);
        if (activity == null) {
            return;
        }
        trackVastWebView(activity);
    }

    public final void trackVastWebView(Activity activity) {
        ReflectionHelper.extract(
                ReflectionId.CHARTBOOST_REWARDED_VAST_WEBVIEW,
                WebView.class,
                activity,
                rewardedPlayer.getWebViewDetails().getVastMD(),
                view -> {
                    adBlockManager.onWebViewAttached((WebView) view);
                    return Unit.INSTANCE;
                });
    }

    public final void attachSurfaceView(Activity activity) {
        // The first android.view.SurfaceView found in the activity is posted as the player view.
        View playerView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
        if (playerView != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
    }

    public final void initVastPlayer() {
        rewardedPlayer = (RewardedConfig5) AdapterManager.getDefaultInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public void processAd(Object ad, MediatorExtraData adInfo) {
        // Construction failures, including a failed cast of the view holder, are only logged, and
        // adapter keeps its previous value.
        try {
            this.adapter = new ChartboostRewardedAd2(
                    ad,
                    getActivityClassNameList(),
                    adInfo,
                    NativeAdType.REWARDED_AD_VAST,
                    (AdMetaDataExtractor) getAdNetworkParams().getAdViewHolder(),
                    getEventBus()
            );
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }


    @Override
    public void onAdShown(@Nullable Object ui) {
        onAdDisplayed(ui);
    }


}
