/*
 * Adapts an AppLovin interstitial MRAID ad to the verification flow of BaseAdAdapter2. The
 * constructor builds the ad data and player configuration, fetches the interstitial player config
 * from AdapterManager, and starts loading with verificationState. loadAd then wraps the ad and
 * hands its JSON to that enricher. onAdShown keeps the shown ad weakly and starts an
 * AppLovinAdHandler on it. onAdActivityDisplayed searches the activity and that ad for the webview
 * and player view, and destroy releases the handler and the reference.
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

/**
 * Interstitial adapter for AppLovin MRAID ads. Verification is deferred to display: the webview is
 * searched for in the ad activity and in the ad object kept from onAdShown.
 */
public class ApplovinDefaultAdapter extends BaseAdAdapter2 {

    /**
     * Weak, so the adapter does not keep the shown ad object alive; it is set in onAdShown and
     * cleared in destroy.
     */
    @Nullable
    public WeakReference<Object> webViewReference;

    /**
     * Fetched from AdapterManager in the constructor and again on each onAdDisplayed;
     * trackDisplayedWebView and trackImpression dereference it without a check.
     */
    @Nullable
    public InterstitialConfig7 player;
    @Nullable
    public AppLovinAdHandler webViewTracker;

    /**
     * Passed to loadAdWithPlacement in the constructor and given the ad's response JSON in loadAd.
     */
    @NonNull
    public final RedirectUrlEnricher verificationState = new RedirectUrlEnricher(true, N_2.a());

    @NonNull
    public final AppLovinViewTracker viewabilityTracker;

    /**
     * The player config is fetched before loading begins, and viewabilityTracker is built for the
     * ad SDK named in the mediator extra data.
     */
    public ApplovinDefaultAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdUnit(adNetworkParams), false);
        viewabilityTracker = new AppLovinViewTracker(adNetworkParams.getMediatorExtraData().getAdSdk());
        loadPlayerAdapter();
        loadAdWithPlacement(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, verificationState);
    }

    @NonNull
    public static RewardedAdData createAdUnit(@NonNull AdNetworkParams adNetworkParams) {
        return new RewardedAdData(
            new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.APPLOVIN,
                getFullscreenActivityNames(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getAdSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(),
                createPlayerConfig(adNetworkParams),
                null
            )
        );
    }

    @NonNull
    public static AdSessionHandler createPlayerConfig(AdNetworkParams adNetworkParams) {
        // The audio-track reflection id is passed both as an id and as its string name.
        return new AdRequestWrapper(
            new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL,
                AdDataType.MRAID,
                adNetworkParams.getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK,
                N_2.a(),
                N_2.b(),
                ReflectionId.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK.toString(),
                PlayerConfigOwner.AD,
                null
            )
        );
    }

    /**
     * Builds a new list on each call, holding the three AppLovin activity class names that
     * createAdUnit passes to FeaturesParams.
     */
    public static List<String> getFullscreenActivityNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("com.applovin.adview.AppLovinFullscreenActivity");
        list.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        list.add("com.applovin.sdk.AppLovinWebViewActivity");
        return list;
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        attachPlayerView(activity);
    }

    /**
     * Does nothing unless both the activity and player are set. It first searches the activity,
     * then posts any view matching the MRAID config's package keys as ON_AD_PLAYER_DATA_READY, and
     * last searches the ad object kept from onAdShown if it has not been collected.
     */
    public final void attachPlayerView(Activity activity) {
        if (activity != null && player != null) {
            trackDisplayedWebView(activity);
            View playerView = ViewFinder.findViewByPackage(activity, player.getPlayerConfig(AdDataType.MRAID).getPlayerViewPackageKeys().toArray(new String[0]));
            if (playerView != null) {
                getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, playerView);
            }
            if (webViewReference != null) {
                Object webView = webViewReference.get();
                if (webView != null) {
                    trackDisplayedWebView(webView);
                }
            }
        }
    }

    /**
     * Starts a reflection extraction on the given object, using the webview config chosen for the
     * mediator SDK; a found view is cast to WebView and handed to adVerifier through
     * onWebViewReady.
     */
    public final void trackDisplayedWebView(Object webView) {
        getWebViewExtractor().startExtraction(
            new ReflectionCallConfig(
                getAdNetworkParams().getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_WEBVIEW,
                webView,
                player.getWebviewConfig().getActualMd(adData.getMediatorSdk(), AdFormat.INTERSTITIAL),
                adVerifier,
                ApplovinDefaultAdapter.class,
                "onAdDisplayed",
                foundView -> onWebViewReady((WebView) foundView)
            )
        );
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        adData.onAdLoaded(ad);
        // When a bridge is set, it reports the loaded ad as not verified with reason
        // AD_VALIDATED_ON_DISPLAY and passes along the publisher bridge.
        if (getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().onAdNotVerified(
                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                AdFormat.INTERSTITIAL,
                AdSdk.APPLOVIN,
                getAdNetworkParams().getMediatorExtraData().getPlacementId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getAdNetworkParams().getPublisherEventsBridge()
            );
        }
    }

    public void trackImpression() {
        // Needs player to be non-null; sends its details and the mediator extra data to the
        // viewability tracker.
        viewabilityTracker.track(player.getDetails(), getAdNetworkParams().getMediatorExtraData());
    }

    @Override
    public void onAdDisplayed() {
        // Refetches the player config so that later view searches and trackImpression use the
        // current one.
        loadPlayerAdapter();
    }

    public final void loadPlayerAdapter() {
        player = (InterstitialConfig7) AdapterManager.getDefaultInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        // Without an ad view holder nothing is built and adData stays as it was. The holder is
        // cast to AppLovinAdData, so any other holder type throws ClassCastException.
        AdViewHolder adViewHolder = getAdNetworkParams().getAdViewHolder();
        if (adViewHolder == null) {
            return;
        }
        ApplovinInterstitialAd adObject = new ApplovinInterstitialAd(ad, getActivityClassNameList(), adInfo, null, (AppLovinAdData) adViewHolder, getEventBus());
        // The response JSON goes to the enricher before adData is replaced.
        verificationState.setResponseJson(adObject.getJsonData());
        this.adData = adObject;
    }

    @Override
    public void onAdShown(@Nullable Object ad) {
        // Stored before tracking starts, so that attachPlayerView later searches the same object.
        WeakReference<Object> webViewReference = new WeakReference<>(ad);
        this.webViewReference = webViewReference;
        // Tracking starts before super.onAdShown runs.
        startWebViewTracking(webViewReference);
        super.onAdShown(ad);
    }

    public final void startWebViewTracking(WeakReference<Object> webViewReference) {
        // If AppLovinAdHandler construction throws, the exception is logged and webViewTracker
        // keeps its previous value.
        try {
            webViewTracker = new AppLovinAdHandler(getEventBus(), webViewReference, AdFormat.INTERSTITIAL,
                ReflectionId.APPLOVIN_INTERSTITIAL_OBJECT, (AdMetaDataExtractor) adData.getExtractor());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Returns Unit because it serves as the Kotlin callback of the extraction config.
     */
    private Unit onWebViewReady(WebView webView) {
        adVerifier.onWebViewAttached(webView);
        return Unit.INSTANCE;
    }

    @Override
    public void destroy() {
        // Runs after the base teardown; both the tracker and the reference end up null, so a
        // second call finds nothing left to release.
        super.destroy();
        releaseWebViewTracker();
        if (this.webViewReference != null) {
            webViewReference.clear();
            webViewReference = null;
        }
    }

    public final void releaseWebViewTracker() {
        if (this.webViewTracker != null) {
            webViewTracker.clear();
            webViewTracker = null;
        }
    }



}
