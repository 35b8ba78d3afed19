/*
 * Tracks one AppLovin rewarded ad under mediation. The constructor builds the feature data with a
 * player-playback contract, loads the AppLovin rewarded config, and loads the ad; loadAd then
 * replaces adData with that ad's data. When the ad's activity appears, reflection-based extraction
 * looks for a WebView in the activity and in the shown ad object and passes it to the verifier,
 * and a player view found by package keys is posted on the event bus. onAdShown starts viewability
 * tracking from the loaded ref, and release clears the tracker and both refs.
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
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class RewardedAdapter6 extends BaseAdAdapter2 {

    /**
     * loadAd gives it the response JSON of each new ad.
     */
    public final RedirectUrlEnricher redirectEnricher = new RedirectUrlEnricher(true, N_2.a());
    public final AppLovinViewTracker playerTracker;
    public WeakReference<Object> adRef;
    public WeakReference<Object> loadedAdRef;
    /**
     * Set in onAdShown; null before that and after release.
     */
    public AppLovinAdHandler viewabilityTracker;
    public AdLoaderFactory adapterConfig;

    public RewardedAdapter6(@NonNull AdNetworkParams params) {
        // createAdData must be static because it runs before this instance's fields exist.
        super(params, createAdData(params), false);
        playerTracker = new AppLovinViewTracker(params.getMediatorExtraData().getAdSdk());
        // The config must be loaded before any display, player or tracking call, since those calls
        // dereference adapterConfig.
        loadAdapterConfig();
        loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), null, redirectEnricher);
    }

    public static RewardedAdData createAdData(AdNetworkParams params) {
        return new RewardedAdData(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.APPLOVIN,
                        getFullscreenActivityNames(),
                        AdFormat.REWARDED,
                        params.getMediatorExtraData().getAdSdk(),
                        params.getMediatorExtraData().getPlacementId(),
                        createPlayerContract(params),
                        null
                )
        );
    }

    /**
     * Uses the audio-track contract when the AppLovin SDK version is supported, the media-player contract otherwise.
     */
    public static AdSessionHandler createPlayerContract(AdNetworkParams params) {
        return MaxAdHelper.INSTANCE.isVersionSupported(AdapterManager.getDefaultInstance().getSdkVersion(AdSdk.APPLOVIN))
                ? new AdRequestWrapper(createPlayerParams(params, ReflectionId.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK))
                : new MediaPlayerPlaybackTracker(createPlayerParams(params, ReflectionId.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER));
    }

    public static List<String> getFullscreenActivityNames() {
        // Returns a new list on each call; it is passed to FeaturesParams as the activity names
        // for this ad.
        ArrayList<String> names = new ArrayList<>();
        names.add("com.applovin.adview.AppLovinFullscreenActivity");
        names.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        names.add("com.applovin.sdk.AppLovinWebViewActivity");
        return names;
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachPlayerView(activity);
    }

    public final void attachPlayerView(Activity activity) {
        // The activity is searched first, then the shown ad object if onAdShown has stored one.
        trackDisplayEvent(activity);

        // The package keys come from the MRAID player config, and a view found by them is posted
        // as player data.
        View playerView = ViewFinder.findViewByPackage(activity, adapterConfig
                .getPlayerConfig(AdDataType.MRAID)
                .getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }

        if (adRef != null) {
            Object adObject = adRef.get();
            if (adObject != null) {
                trackDisplayEvent(adObject);
            }
        }
    }

    public final void trackDisplayEvent(Object adObject) {
        // Extraction runs on the params' scope with the config value getActualMd returns for the
        // mediator SDK. When a WebView is found, onWebViewReady hands it to adVerifier.
        ReflectionCallConfig request = new ReflectionCallConfig(
                getParams().getScope(),
                ReflectionId.APPLOVIN_REWARDED_WEBVIEW,
                adObject,
                adapterConfig.getAdBaseDetails()
                        .getActualMd(adData.getMediatorSdk(), AdFormat.REWARDED),
                adVerifier,
                RewardedAdapter6.class,
                "onAdDisplayed",
                this::onWebViewReady
        );

        getWebViewExtractor().startExtraction(request);
    }

    @Override
    public void onAdLoaded(Object adView) {
        // Kept weakly. onAdShown starts viewability tracking from this ref, so onAdLoaded must run
        // before onAdShown or tracking gets a null reference.
        this.loadedAdRef = new WeakReference<>(adView);
        super.onAdLoaded(adView);
        adData.onAdLoaded(adView);

        // Only when an events bridge is set is the ad reported as not verified, with reason
        // AD_VALIDATED_ON_DISPLAY.
        if (getParams().getEventsBridge() != null) {
            getParams().getEventsBridge().onAdNotVerified(
                    getParams().getMediatorExtraData().getAdObject(),
                    AdFormat.REWARDED,
                    AdSdk.APPLOVIN,
                    getParams().getMediatorExtraData().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getParams().getPublisherEventsBridge()
            );
        }
    }

    public void onPlayerReady() {
        // Depends on adapterConfig, like the display path, and passes its rm details along with
        // the mediator data.
        playerTracker.track(
                adapterConfig.getRmDetails(),
                getParams().getMediatorExtraData()
        );
    }

    public final void releaseViewabilityTracker() {
        if (viewabilityTracker != null) {
            viewabilityTracker.clear();
            viewabilityTracker = null;
        }
    }

    public final void loadAdapterConfig() {
        adapterConfig = (AdLoaderFactory) AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public void onAdPrepare() {
        // Fetches the config again so later calls use the current one.
        loadAdapterConfig();
    }

    public static PlayerParams createPlayerParams(AdNetworkParams params, ReflectionId ref) {
        return new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                AdDataType.MRAID,
                params.getScope(),
                ref,
                N_2.a(),
                N_2.c(),
                ref.toString(),
                PlayerConfigOwner.AD,
                null
        );
    }

    @Override
    public void loadAd(@Nullable Object adCompatObject, @Nullable MediatorExtraData extraData) {
        AdViewHolder mi = this.getParams().getAdViewHolder();
        // Without an AdViewHolder in the params the current adData is kept. A holder whose type is
        // not AppLovinAdData fails the cast.
        if (mi == null) return;

        ApplovinInterstitialAd adData = new ApplovinInterstitialAd(
                adCompatObject,
                this.getActivityClassNameList(),
                extraData,
                null,
                (AppLovinAdData) mi,
                this.getEventBus()
        );

        // The enricher gets the new ad's response JSON before adData is swapped.
        redirectEnricher.setResponseJson(adData.getJsonData());
        this.adData = adData;
    }

    @Override
    public void onAdShown(@Nullable Object adView) {
        // Stored before super.onAdShown so that attachPlayerView can also search the shown ad.
        this.adRef = new WeakReference<>(adView);
        startViewabilityTracking(loadedAdRef);
        super.onAdShown(adView);
    }

    private Unit onWebViewReady(WebView webView) {
        // Returns Unit because the extraction callback is a Kotlin function type.
        adVerifier.onWebViewAttached(webView);
        return Unit.INSTANCE;
    }

    @Override
    public void release() {
        // The base is released first. Then the tracker and both refs are cleared and set to null,
        // so later calls see no ad.
        super.release();
        releaseViewabilityTracker();

        if (adRef != null) {
            adRef.clear();
            adRef = null;
        }
        if (loadedAdRef != null) {
            loadedAdRef.clear();
            loadedAdRef = null;
        }
    }

    public final void startViewabilityTracking(WeakReference<Object> loadedAdRef) {
        // If the tracker can't be built, the failure is logged and viewabilityTracker keeps its
        // previous value.
        try {
            viewabilityTracker = new AppLovinAdHandler(
                    getEventBus(),
                    loadedAdRef,
                    AdFormat.REWARDED,
                    ReflectionId.APPLOVIN_REWARDED_OBJECT,
                    (AdMetaDataExtractor) this.adData.getExtractor()
            );
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
