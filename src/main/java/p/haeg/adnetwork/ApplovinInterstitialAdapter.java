/*
 * Watches AppLovin VAST interstitials shown in either AppLovin fullscreen activity. The
 * constructor fetches the interstitial config, creates a view tracker and passes the ad to
 * processBlock. processAd wraps the ad in an ApplovinInterstitialAd of type INTERSTITIAL_VAST.
 * When a fullscreen activity is displayed, the player view found by the configured package keys is
 * posted and web-view extraction starts. onAdShown builds an AppLovinAdHandler over a weak
 * reference to the ad, and destroy releases it.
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
import java.util.Objects;

public class ApplovinInterstitialAdapter extends AbstractBlockingAd {
    /**
     * Created per instance for the mediator SDK. startViewTracking feeds it the config's details.
     */
    public final AppLovinViewTracker viewTracker;
    /**
     * Supplies the player package keys, the web-view VAST config and the tracking details, so it
     * must be loaded before trackPlayerView or startViewTracking runs.
     */
    public InterstitialConfig7 vastAdapter;
    /**
     * Null until onAdShown succeeds, and null again once releaseObjectAd runs.
     */
    public AppLovinAdHandler objectAd;

    /**
     * The tracker and config are ready before processBlock receives the ad.
     */
    public ApplovinInterstitialAdapter(@NonNull AdNetworkParams params) {
        super(params, createViewConfig(params), false);
        viewTracker = new AppLovinViewTracker(params.getMediatorExtraData().getAdSdk());
        loadAdapter();
        processBlock(params.getAdRef(), params.getMediatorExtraData(), null);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        trackPlayerView(activity);
    }

    /**
     * Static because it is evaluated in the super call. It covers the interstitial format and both
     * fullscreen activities.
     */
    @NonNull
    public static RewardedAdData createViewConfig(AdNetworkParams params) {
        return new RewardedAdData(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.APPLOVIN,
                        getFullscreenActivities(),
                        AdFormat.INTERSTITIAL,
                        params.getMediatorExtraData().getAdSdk(),
                        params.getMediatorExtraData().getPlacementId(),
                        createAudioTrack(params),
                        null
                )
        );
    }

    /**
     * VAST player request for interstitials, keyed by the interstitial VAST audio-track reflection
     * id.
     */
    @NonNull
    public static AdSessionHandler createAudioTrack(AdNetworkParams params) {
        return new AdRequestWrapper(
                new PlayerParams(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL, AdDataType.VAST,
                        params.getScope(), ReflectionId.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK,
                        N_2.a(), N_2.c(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK.toString(), PlayerConfigOwner.AD,
                        null));
    }

    /**
     * Returns a fresh mutable list each time.
     */
    @NonNull
    public static List<String> getFullscreenActivities() {
        ArrayList<String> activities = new ArrayList<>();
        activities.add("com.applovin.adview.AppLovinFullscreenActivity");
        activities.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return activities;
    }

    /**
     * Skips a null activity. A view matching any configured package key is posted as
     * ON_AD_PLAYER_DATA_READY, and extraction with the web-view VAST config starts in either case.
     */
    public final void trackPlayerView(Activity actualActivity) {
        if (actualActivity == null) {
            return;
        }
        View playerView = ViewFinder.findViewByPackage(actualActivity, vastAdapter.getPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }

        getWebViewExtractor().startExtraction(new ReflectionCallConfig(getParams().getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_VAST_WEBVIEW, actualActivity, vastAdapter.getWebviewConfig().getVastMD(),
                adBlockManager, ApplovinInterstitialAdapter.class, "onAdDisplayed", null));
    }

    /**
     * Hands the config's details and the mediator data to the tracker.
     */
    public void startViewTracking() {
        viewTracker.track(vastAdapter.getDetails(), getParams().getMediatorExtraData());
    }

    /**
     * After clearing, the field is nulled, so repeated calls are harmless.
     */
    public final void releaseObjectAd() {
        if (objectAd != null) {
            objectAd.clear();
            objectAd = null;
        }
    }

    public final void loadAdapter() {
        this.vastAdapter = (InterstitialConfig7) AdapterManager.getDefaultInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    /**
     * Throws when the params hold no view holder. The holder must be an AppLovinAdData for the
     * cast to succeed.
     */
    @Override
    public void processAd(Object ad, MediatorExtraData adInfo) {
        adapter = new ApplovinInterstitialAd(ad, getActivityClassNameList(), adInfo, NativeAdType.INTERSTITIAL_VAST,
                (AppLovinAdData) Objects.requireNonNull(getParams().getAdViewHolder()), getEventBus());
    }

    /**
     * Builds the handler before the base class handles the show. Only a weak reference to the ad
     * is kept.
     */
    @Override
    public void onAdShown(@Nullable Object ad) {
        createObjectAd(new WeakReference<Object>(ad));
        super.onAdShown(ad);
    }

    /**
     * Errors are logged and objectAd keeps its previous value.
     */
    public final void createObjectAd(WeakReference<Object> ad) {
        try {
            objectAd = new AppLovinAdHandler(getEventBus(), ad, AdFormat.INTERSTITIAL, ReflectionId.APPLOVIN_INTERSTITIAL_OBJECT,
                    (AdMetaDataExtractor) adapter.getExtractor());
        } catch (Exception e1) {
            ErrorLogger.log(e1);
        }
    }

    /**
     * Runs base cleanup before releasing the handler.
     */
    @Override
    public void destroy() {
        super.destroy();
        releaseObjectAd();
    }
}
