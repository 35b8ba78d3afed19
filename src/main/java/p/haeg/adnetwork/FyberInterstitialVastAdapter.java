/*
 * Adapts a Fyber interstitial with VAST content for blocking checks. The constructor passes VAST
 * player parameters to the base class, loads the interstitial config, then calls processBlock with
 * a VAST enricher. When the ad activity appears, it looks up the player view by package keys and
 * posts it as player data. It also starts reflective WebView extraction on that activity. Both
 * lookups read the loaded config.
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

public class FyberInterstitialVastAdapter extends AbstractBlockingAd {
    /**
     * attachPlayerView and attachWebView read this without a null check.
     */
    public InterstitialConfig2 vastConfig;


    public FyberInterstitialVastAdapter(@NonNull AdNetworkParams adParams) {
        super(
                adParams, new RewardedAdData(
                new FeaturesParams(
                        adParams.getEventBus(),
                        adParams.getScope(),
                        AdSdk.FYBER,
                        JsonUtils2.INSTANCE.toStringList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                        AdFormat.INTERSTITIAL,
                        adParams.getMediatorExtraData().getAdSdk(),
                        adParams.getMediatorExtraData().getPlacementId(),
                        new AdRequestWrapper(
                                new PlayerParams(
                                        AdSdk.FYBER,
                                        AdFormat.INTERSTITIAL,
                                        AdDataType.VAST,
                                        adParams.getScope(),
                                        ReflectionId.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK,
                                        N_2.b(),
                                        N_2.c(),
                                        ReflectionId.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                                        PlayerConfigOwner.AD,
                                        null
                                )
                        ),
                        null
                )
        ),
                false
        );
        // Loaded ahead of processBlock, so the config is in place by the time the ad is handled.
        loadVastConfig();
        processBlock(adParams.getAdRef(), adParams.getMediatorExtraData(),  new VastContentEnricher());
    }

    @Override
    public void processAd(Object ad, MediatorExtraData baseAdData) {
        // The holder from the params is cast to BannerController; any other holder type throws
        // ClassCastException.
        adapter = new FyberInterstitialAd(ad, getActivityClassNameList(), baseAdData, (BannerController) getParams().getAdViewHolder(), getEventBus());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // A null activity skips both lookups, though the base class still sees the call first.
        if (activity != null) {
            attachPlayerView(activity);
            attachWebView(activity);
        }
    }

    public final void attachPlayerView(Activity activity) {
        // The package keys come from the VAST player config and are converted to an array for the
        // search.
        View playerData = ViewFinder.findViewByPackage(
                activity,
                vastConfig.getPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0])
        );
        // The event is posted only when a view was found.
        if (playerData != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, playerData);
        }
    }

    public final void attachWebView(Activity activity) {
        // The extraction uses the VAST md value, the block manager, and this class and method
        // name.
        getWebViewExtractor().startExtraction(
                new ReflectionCallConfig(
                        getParams().getScope(),
                        ReflectionId.FYBER_INTERSTITIAL_VAST_WEBVIEW,
                        activity,
                        vastConfig.getWv().getVastMD(),
                        adBlockManager,
                        FyberInterstitialVastAdapter.class,
                        "onAdDisplayed",
                        null
                )
        );
    }

    public final void loadVastConfig() {
        vastConfig =
                (InterstitialConfig2) AdapterManager.getDefaultInstance().getAdObject(
                        AdSdk.FYBER,
                        AdFormat.INTERSTITIAL
                );
    }

    @Override
    public void onAdShown(@Nullable Object screen) {
        super.onAdShown(screen);
    }

}
