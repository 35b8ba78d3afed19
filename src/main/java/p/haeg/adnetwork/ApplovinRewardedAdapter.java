/*
 * Tracks a fullscreen JSON-based ad through its lifecycle and sends extraction events at load and
 * display. The constructor builds the ad unit through static helpers, loads the network config,
 * and then hands the ad object to handleAdObjectWithEnricher. onAdShown keeps a weak reference to
 * the shown ad object and builds a reflection tracker around it. When the ad's activity appears,
 * notifyAdDisplayed sends webview events for both the activity and that ad object, and posts the
 * player view it finds. release drops the tracker and the weak reference after the base release.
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApplovinRewardedAdapter extends MediatedAdNetwork {

    public InterstitialConfig7 interstitialConfig;
    public AppLovinAdHandler webViewTracker;
    public WeakReference<Object> objectRef;
    public final AppLovinViewTracker playerTracker;

    /**
     * createAdUnit is static because its result is needed as an argument to super, before instance
     * methods may run. loadConfig comes before handleAdObjectWithEnricher so that
     * interstitialConfig, which sendWebViewEvent dereferences, is set by then.
     */
    public ApplovinRewardedAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdUnit(adNetworkParams), false);
        playerTracker = new AppLovinViewTracker(adNetworkParams.getMediatorExtraData().getAdSdk());
        loadConfig();
        handleAdObjectWithEnricher(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static RewardedAdData createAdUnit(AdNetworkParams adNetworkParams) {
        return new RewardedAdData(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.APPLOVIN,
                        getActivityClassNames(),
                        AdFormat.INTERSTITIAL,
                        adNetworkParams.getMediatorExtraData().getAdSdk(),
                        adNetworkParams.getMediatorExtraData().getPlacementId(),
                        createPlayerConfig(adNetworkParams),
                        null
                )
        );
    }

    /**
     * Builds a new mutable list on each call, holding the two fullscreen activity class names that
     * the feature params match against.
     */
    public static List<String> getActivityClassNames() {
        List<String> classNames = new ArrayList<>();
        classNames.add("com.applovin.adview.AppLovinFullscreenActivity");
        classNames.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return classNames;
    }

    public static AdSessionHandler createPlayerConfig(AdNetworkParams adNetworkParams) {
        return new AdRequestWrapper(
                new PlayerParams(
                        AdSdk.APPLOVIN,
                        AdFormat.INTERSTITIAL,
                        AdDataType.JSON,
                        adNetworkParams.getScope(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK,
                        N_2.a(),
                        N_2.b(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    public final void loadConfig() {
        interstitialConfig = (InterstitialConfig7) AdapterManager.getDefaultInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        notifyAdDisplayed(activity);
    }

    public final void notifyAdDisplayed(Activity activity) {
        // A null activity sends nothing.
        if (activity != null) {
            sendWebViewEvent(activity, "onAdDisplayed");
            // Finds a view whose package matches the JSON player config's keys, and posts it as
            // player data only if one is found.
            View fullscreenActivity = ViewFinder.findViewByPackage(
                    activity,
                    interstitialConfig.getPlayerConfig(AdDataType.JSON).getPlayerViewPackageKeys().
                            toArray(new String[0]));
            if (fullscreenActivity != null) {
                getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, fullscreenActivity);
            }
            // The ad object is reachable only after onAdShown has stored it and while it has not
            // been collected.
            if (objectRef != null) {
                Object appLovinAd = objectRef.get();
                if (appLovinAd != null) {
                    sendWebViewEvent(appLovinAd, "onAdDisplayed");
                }
            }
        }
    }

    public void sendPlayerMetadata() {
        playerTracker.track(interstitialConfig.getDetails(), getParams().getMediatorExtraData());
    }

    @Override
    public void handleAdObject(Object o, MediatorExtraData adInfo) {
        AdViewHolder adViewHolder = getParams().getAdViewHolder();
        // Without a view holder, adUnit stays as the base constructor set it. Otherwise the holder
        // must be an AppLovinAdData, or the cast throws ClassCastException.
        if (adViewHolder == null) {
            return;
        }
        this.adUnit = new ApplovinInterstitialAd(
                o,
                getActivityClassNameList(),
                adInfo,
                NativeAdType.INTERSTITIAL_AD_JSON,
                ((AppLovinAdData)adViewHolder),
                getEventBus());
    }


    @Nullable
    @Override
    public JSONObject extractAdJson(@NonNull Object ad) {
        // The ad argument is not used; the JSON comes from the extractor's stored data, and that
        // data must be a JSONObject or the cast throws.
        AdViewHolder adViewHolder = adUnit.getExtractor();
        if (adViewHolder == null) {
            return null;
        }
        Object data = adViewHolder.getData();
        if (data != null) {
            return (JSONObject) data;
        }
        return null;
    }

    @Nullable
    @Override
    public Object createAdData(@Nullable Object o, @Nullable String tag) {
        // Fires the load-time extraction event and returns the object unchanged.
        sendWebViewEvent(o, "onAdLoadedExcludeData");
        return o;
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object o) {
        return null;
    }

    @Override
    public void onAdShown(@Nullable Object o) {
        // The weak reference is stored before the base handler runs, so notifyAdDisplayed can
        // reach the ad without keeping it from being garbage-collected.
        createObjectTracker(objectRef = new WeakReference<>(o));
        super.onAdShown(o);
    }

    @Override
    public void release() {
        // Base release runs first, then the tracker and the weak reference are cleared.
        super.release();
        releaseWebViewTracker();
        if (objectRef != null) {
            objectRef.clear();
            objectRef = null;
        }
    }

    public final void createObjectTracker(WeakReference<Object> applovinAdRef) {
        // On any failure the exception is logged and webViewTracker keeps its previous value.
        try {
            webViewTracker = new AppLovinAdHandler(getEventBus(), applovinAdRef, AdFormat.INTERSTITIAL, ReflectionId.APPLOVIN_INTERSTITIAL_OBJECT, (AdMetaDataExtractor) adUnit.getExtractor());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void releaseWebViewTracker() {
        if (webViewTracker != null) {
            webViewTracker.clear();
            webViewTracker = null;
        }
    }

    /**
     * context names the lifecycle point that triggered extraction, for example onAdDisplayed or
     * onAdLoadedExcludeData. The JSON metadata comes from the interstitial webview config.
     */
    public final void sendWebViewEvent(Object ad, String context) {
        getWebViewExtractor().startExtraction(
                new ReflectionCallConfig(
                        getParams().getScope(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW,
                        ad,
                        interstitialConfig.getWebviewConfig().getJsonMD(),
                        verificationHelper,
                        ApplovinRewardedAdapter.class,
                        context,
                        null));
    }

}
