/*
 * Monitors a Fyber rewarded MRAID ad. The constructor gives the base class a RewardedAdData built
 * from four Fyber activity class names and MRAID audio-track player parameters. It then fetches
 * the shared Fyber rewarded adapter and calls loadAdWithPlacement with the ad reference. loadAd
 * wraps the ad in a FyberInterstitialAd stored as adData. After load, the WebView is pulled out of
 * the ad by reflection, using metadata from the shared adapter's rewarded config, and is handed to
 * adVerifier. Displayed activities are posted as player data, and adData observes foreground
 * activities.
 */
package p.haeg.adnetwork;

import B5.N_2;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class FyberRewardedAd2 extends BaseAdAdapter2 {


    public FyberRewardedAdapter rewardedAd;
    /**
     * Filled once when the class loads and shared by every instance as the activity list given to
     * the base class.
     */
    public static final List<String> fyberActivityClasses = new ArrayList<>();

    static {
        fyberActivityClasses.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        fyberActivityClasses.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        fyberActivityClasses.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        fyberActivityClasses.add("com.fyber.inneractive.sdk.activities.InneractiveBaseActivity");
    };

    public FyberRewardedAd2(@NonNull AdNetworkParams params) {
        super(params,
                new RewardedAdData(new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.FYBER,
                        fyberActivityClasses,
                        AdFormat.REWARDED,
                        params.getMediatorExtraData().getAdSdk(),
                        params.getMediatorExtraData().getPlacementId(),
                        new AdRequestWrapper(new PlayerParams(AdSdk.FYBER,
                                AdFormat.REWARDED,
                                AdDataType.MRAID,
                                params.getScope(),
                                ReflectionId.FYBER_REWARDED_MRAID_AUDIO_TRACK,
                                N_2.c(),
                                N_2.b(),
                                ReflectionId.FYBER_REWARDED_MRAID_AUDIO_TRACK.toString(),
                                PlayerConfigOwner.AD,
                                null)
                        ), null)), false);
        // initRewardedAd runs before loading starts, so rewardedAd is set by the time onAdLoaded
        // reads its rewarded config.
        initRewardedAd();
        loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), NativeAdType.REWARDED_AD_MRAID, null);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData mediatorExtraData) {
        // getAdRef is cast to BannerController here, and onAdLoaded casts the same reference
        // again.
        adData = new FyberInterstitialAd(
                ad,
                getActivityClassNameList(),
                mediatorExtraData,
                (BannerController) getParams().getAdRef(),
                getEventBus()
        );
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // A null activity is skipped rather than posted.
        if (activity != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity);
        }
    }

    @Override
    public void onAdDisplayed() {
        // adData is assigned in loadAd, so this relies on loadAd having run first.
        adData.observeForegroundActivity();

    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        BannerController rewarded = (BannerController) getParams().getAdRef();
        // Extraction runs only when both the reference and its wrapped ad exist.
        if (rewarded != null && rewarded.getAd() != null) {
            ReflectionHelper.extract(ReflectionId.FYBER_REWARDED_WEBVIEW,
                    WebView.class,
                    rewarded.getAd(),
                    rewardedAd.getRewardedConfig().getActualMd(adData.getMediatorSdk(), AdFormat.REWARDED),
                    webView -> {
                        attachWebView((WebView) webView);
                        // The callback returns Unit.INSTANCE to satisfy the Kotlin function type
                        // it is passed as.
                        return Unit.INSTANCE;
                    });
        }
    }

    private void attachWebView(WebView webView) {
        adVerifier.onWebViewAttached(webView);
    }

    public final void initRewardedAd() {
        rewardedAd = (FyberRewardedAdapter) AdapterManager.getDefaultInstance().getAdObject(AdSdk.FYBER, AdFormat.REWARDED);
    }

}
