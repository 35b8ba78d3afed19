/*
 * Handles a Chartboost rewarded ad. Static helpers build the parameters passed to the base: the
 * activity class names to watch, the format, the mediator and placement, and a mute monitor for
 * the media player. The constructor fetches the rewarded config and then loads the ad. loadAd
 * keeps the ad weakly and wraps it in a ChartboostRewardedAd2 stored as adData. dispatchEvent
 * starts a reflection-based web view extraction for a named event using the current config. When
 * the ad loads, a missing web view is reported as not verified. When it is displayed, events go to
 * the activity and the ad, and a player view is posted on the event bus.
 */
package p.haeg.adnetwork;

import B5.N_2;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import kotlin.Unit;

public class ChartboostRewardedAd extends BaseAdAdapter2 {

    /**
     * Cleared and nulled by destroy; each reader checks both the reference and its referent.
     */
    public WeakReference<Object> adRef;
    /**
     * Fetched in the constructor and again on each onAdDisplayed; dispatchEvent reads its config,
     * so it must be set before any event is dispatched.
     */
    public RewardedConfig5 rewardedAdapter;

    public ChartboostRewardedAd(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdParams(adNetworkParams), false);
        // The config is fetched before the ad is loaded, so any later dispatchEvent finds
        // rewardedAdapter set.
        loadAdapter();
        loadAdWithPlacement(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    /**
     * Packs the event bus, scope, SDK, watched activity classes, format, mediator SDK, placement
     * and player monitor into the base's parameter object.
     */
    public static RewardedAdData createAdParams(AdNetworkParams adNetworkParams) {
        return new RewardedAdData(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.CHARTBOOST,
                JsonUtils2.INSTANCE.toStringListOf(
                        "com.chartboost.sdk.view.CBImpressionActivity", // CBImpressionActivity
                        "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity" // EmbeddedBrowserActivity
                ),
                AdFormat.REWARDED,
                adNetworkParams.getMediatorExtraData().getAdSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(),
                createPlayerParams(adNetworkParams),
                null
        ));
    }

    public static AdSessionHandler createPlayerParams(AdNetworkParams adNetworkParams) {
        // Wraps the player parameters in a PlayerMuteMonitor; the reflection id names the media
        // player to look up.
        return new PlayerMuteMonitor(new PlayerParams(
                        AdSdk.CHARTBOOST,
                        AdFormat.REWARDED,
                        AdDataType.MRAID,
                        adNetworkParams.getScope(),
                        ReflectionId.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                        N_2.c(),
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

        // Events run in this order: the activity, then the player view report, then the ad object
        // if it is still alive.
        dispatchEvent(activity, "onAdDisplayed",null);
        reportPlayerView(activity);

        if (this.adRef != null && this.adRef.get() != null) {
            dispatchEvent(this.adRef.get(), "onAdDisplayed", null);
        }
    }

    public final void reportPlayerView(Activity activity) {
        // Searches the activity for a SurfaceView. If none is found, the ad object itself is
        // posted instead, and nothing is posted when both are missing.
        String[] classNames = {"android.view.SurfaceView"};
        View videoPlayerView = ViewFinder.findViewByClassName(activity, classNames);
        if (videoPlayerView != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, videoPlayerView);
        }
        else{
            if (this.adRef != null && this.adRef.get() != null){
                getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, this.adRef.get());
            }

        }
    }

    @Override
    public void onAdDisplayed() {
        // Fetches the rewarded config again, so display-time dispatches use the current one.
        loadAdapter();
    }

    @Override
    public void onAdLoaded(Object adRef) {
        super.onAdLoaded(adRef);
        // Only the load event passes a callback; the display events pass null and get no web view
        // result.
        dispatchEvent(adRef, "onAdLoaded", this::onWebViewReady);
    }

    public final void loadAdapter() {
        rewardedAdapter = (RewardedConfig5) AdapterManager.getDefaultInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        resolveMarkup(ad);
        try {
            // Any exception while building the wrapper, including a failed cast of the view
            // holder, is logged and leaves adData unchanged.
            this.adData = new ChartboostRewardedAd2(
                    ad,
                    getActivityClassNameList(),
                    adInfo,
                    null,
                    (AdMetaDataExtractor<Object>) getParams().getAdViewHolder(),
                    getEventBus()
            );
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void resolveMarkup(Object ad) {
        // The ad is stored weakly before the wrapper is built, so later display events can reach
        // it.
        this.adRef = new WeakReference<>(ad);
    }

    public final void dispatchEvent(Object adView, String eventName, @Nullable WebViewCallback callback) {
        WebViewExtractor webViewExtractor = getWebViewExtractor();
        // The extraction uses the metadata selected for the mediator SDK and the rewarded format,
        // and it reads adData, so loadAd must have set it.
        webViewExtractor.startExtraction(
                new ReflectionCallConfig(
                        getParams().getScope(),
                        ReflectionId.CHARTBOOST_REWARDED_WEBVIEW,
                        adView,
                        rewardedAdapter.getConfig().getActualMd(adData.getMediatorSdk(), AdFormat.REWARDED),
                        this.adVerifier,
                        ChartboostRewardedAd.class,
                        eventName,
                        callback == null ? null : webView -> callback.onWebView((WebView) webView)
                )
        );
    }

    @FunctionalInterface
    public interface WebViewCallback {
        Unit onWebView(@Nullable WebView webView);
    }

    /**
     * Returns Unit to satisfy the Kotlin function type; a non-null web view needs no further
     * action.
     */
    public final Unit onWebViewReady(@Nullable WebView webView) {
        if (webView != null) {
            return Unit.INSTANCE;
        }
        // No web view was found: report that the ad is only verified once it is displayed
        if (getParams().getEventsBridge() != null) {
            getParams().getEventsBridge().onAdNotVerified(
                    getParams().getMediatorExtraData().getAdObject(),
                    AdFormat.REWARDED,
                    AdSdk.CHARTBOOST,
                    getParams().getMediatorExtraData().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getParams().getPublisherEventsBridge()
            );
        }
        return Unit.INSTANCE;
    }

    @Override
    public void destroy() {
        // The base teardown runs first, then the weak reference is cleared and dropped.
        super.destroy();
        if (adRef != null) {
            adRef.clear();
            adRef = null;
        }
    }
}
