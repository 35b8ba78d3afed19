/*
 * Tracks an AdMob rewarded ad for verification. It builds the feature settings for AdMob's ad
 * activity, wraps the loaded ad in an AdMobAdapter, and looks for the ad's web view by reflection
 * on load and on display. The web-view search depends on the rewarded config fetched from
 * AdapterManager, so each event is skipped while that config is null. A web view found at load
 * goes to the verifier; if none is found, the ad is reported as not verified. When the ad activity
 * is shown an ExoPlayer data poller starts, and destroy stops it.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import B5.N_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AdMobRewardedNetwork extends BaseAdAdapter2 {

    public AdMobRewardedConfig rewardedHelper;

    /**
     * Created only when the ad activity is displayed and the rewarded config exists; null
     * otherwise.
     */
    public ExoPlayerDataPoller pollerHelper;

    public AdMobRewardedNetwork(@NonNull AdNetworkParams adNetworkParams) {
        super(
                adNetworkParams,
                buildAdViewConfig(adNetworkParams),
                false
        );
        // The helper is loaded before loadAd, because dispatchEvent reads rewardedHelper and
        // skips extraction while it is null.
        loadRewardedHelper();
        loadAdWithPlacement(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), NativeAdType.REWARDED_AD_HTML, null);
    }

    /**
     * Describes reflection of the AdMob rewarded audio track for the AD config owner, reusing the
     * reflection id's string form as its key.
     */
    public static AdSessionHandler buildPlayerConfig(AdNetworkParams adNetworkParams) {
        return new AdRequestWrapper(
                new PlayerParams(
                        AdSdk.ADMOB,
                        AdFormat.REWARDED,
                        AdDataType.UNKNOWN,
                        adNetworkParams.getScope(),
                        ReflectionId.ADMOB_REWARDED_AUDIO_TRACK,
                        N_2.a(),
                        N_2.b(),
                        ReflectionId.ADMOB_REWARDED_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    /**
     * Static so it can be evaluated inside the super call. It limits activity tracking to AdMob's
     * AdActivity class and embeds the player settings built above.
     */
    public static RewardedAdData buildAdViewConfig(AdNetworkParams adNetworkParams) {
        return new RewardedAdData(
                new FeaturesParams(
                    adNetworkParams.getEventBus(),
                    adNetworkParams.getScope(),
                    AdSdk.ADMOB,
                    JsonUtils2.INSTANCE.toStringList("com.google.android.gms.ads.AdActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.getMediatorExtraData().getAdSdk(),
                    adNetworkParams.getMediatorExtraData().getPlacementId(),
                    buildPlayerConfig(adNetworkParams),
                    null
                )
        );
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        try {
            super.onAdActivityDisplayed(activity);
            // Display re-runs the web-view search with the verifier as target and no callback,
            // then starts the poller. Any exception is logged, so display handling does not throw
            // to the caller.
            dispatchEvent(activity, "onAdDisplayed", null);
            startTracking(activity);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void startTracking(Activity activity) {
        // No poller is created while the rewarded config is missing.
        if (rewardedHelper != null) {
            pollerHelper = new ExoPlayerDataPoller(
                    rewardedHelper.getEpdpcConfig(),
                    rewardedHelper.getAdpcConfig(),
                    getParams().getScope(),
                    getParams().getEventBus()
            );
            pollerHelper.onActivityAvailable(activity);
        }
    }

    @Override
    public void onAdDisplayed() {
        // The config is fetched again at display so later steps use the current object, and only
        // then does foreground-activity observation begin.
        loadRewardedHelper();
        adData.observeForegroundActivity();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // At load the callback receives the object the extraction produced, cast to WebView.
        // Because a callback is given, the verifier is not passed to the extraction.
        dispatchEvent(ad, "onAdLoaded", webview -> onViewReady((WebView) webview));
    }

    // Reports the ad as validated on display when no web view was found.
    public final void revalidate() {
        AdNetworkParams adNetworkParams = getAdNetworkParams();
        // Nothing is reported unless the params, the events bridge and the mediation data are all
        // present.
        if (adNetworkParams != null) {
            AdAnalysisHandler eventsBridge = adNetworkParams.getEventsBridge();
            MediatorExtraData mediatedAd = adNetworkParams.getMediatorExtraData();
            if (eventsBridge != null && mediatedAd != null) {
                eventsBridge.onAdNotVerified(mediatedAd.getAdObject(),
                        mediatedAd.getFormat(),
                        mediatedAd.getSdkType(),
                        mediatedAd.getPlacementId(),
                        DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                        adNetworkParams.getPublisherEventsBridge());
            }
        }
    }

    public final void loadRewardedHelper() {
        rewardedHelper = (AdMobRewardedConfig) AdapterManager.getDefaultInstance().getAdObject(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        try {
            // The verifier's extractor is cast to AdMetaDataExtractor; a failed cast is logged
            // and adData is left unchanged.
            adData = new AdMobAdapter(ad, getActivityClassNameList(), getEventBus(), adFormat, adInfo, (AdMetaDataExtractor) getParams().getAdViewHolder());

        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }



    public final Unit onViewReady(@Nullable WebView webview) {
        // A null result means no web view was found, so the ad is reported as not verified instead
        // of being attached.
        if (webview == null) {
            revalidate();

        } else {
            if (adVerifier != null) {
                adVerifier.onWebViewAttached(webview);
            }
        }
        return Unit.INSTANCE;
    }

    public final void dispatchEvent(Object adObj, String name, @Nullable Function1<Object, Unit> cb) {
        // Returns without extraction while the config is missing, so the callback is not invoked
        // either.
        if (rewardedHelper == null) {
            return;
        }
        // Reflection depth comes from the config's web-view entry for the mediating SDK and the
        // rewarded format. The verifier is passed only when cb is null.
        this.getWebViewExtractor().startExtraction(
                new ReflectionCallConfig(
                        this.getAdNetworkParams().getScope(),
                        ReflectionId.ADMOB_REWARDED_WEBVIEW,
                        adObj,
                        rewardedHelper.getWvConfig().getActualMd(this.adData.getMediatorSdk(), AdFormat.REWARDED),
                        cb == null ? this.adVerifier : null,
                        AdMobRewardedNetwork.class,
                        name,
                        cb
                )
        );
    }

    @Override
    public void destroy() {
        // The poller is stopped and dropped before the base-class teardown.
        if (pollerHelper != null) {
            pollerHelper.stopPolling();
            pollerHelper = null;
        }
        super.destroy();
    }

}
