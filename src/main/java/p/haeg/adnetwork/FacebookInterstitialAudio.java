/*
 * Follows a Facebook interstitial delivered through a mediator, reading its ad data through the
 * Facebook native JSON config and tracking an audio player configuration. The constructor builds
 * the feature parameters, loads the interstitial config and passes the ad reference to the
 * enricher. When the ad activity appears, web view extraction starts from that config's web view
 * metadata. When the ad is shown, display handling runs before a player-data-ready event is posted
 * on the main looper.
 */
package p.haeg.adnetwork;

import B5.N_2;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public class FacebookInterstitialAudio extends MediatedAdNetwork {

    public InterstitialConfig interstitialAdapter;

    /**
     * The adapter is loaded before handleAdObjectWithEnricher so it is ready when the ad is displayed.
     */
    public FacebookInterstitialAudio(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new RewardedAdData(createFeatureParams(adNetworkParams)), false);

        loadInterstitialAdapter();

        handleAdObjectWithEnricher(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null);
    }

    /**
     * Tags the ad as a Facebook INTERSTITIAL, watches one display activity name, and takes the
     * mediation SDK and placement ID from the mediator extra data. The player tag becomes
     * FacebookInterstitialAudio_AudioTrack.
     */
    private static FeaturesParams createFeatureParams(AdNetworkParams adNetworkParams) {
        EventBus eventBus = adNetworkParams.getEventBus();
        CoroutineScope scope = adNetworkParams.getScope();
        AdSdk adSdk = AdSdk.FACEBOOK;

        List<String> displayActivityNames = JsonUtils2.INSTANCE.toStringListOf("com.facebook.ads.AudienceNetworkActivity");

        AdFormat adFormat = AdFormat.INTERSTITIAL;
        AdSdk mediationSdk = adNetworkParams.getMediatorExtraData().getAdSdk();

        String placementId = adNetworkParams.getMediatorExtraData().getPlacementId();

        PlayerParams playerParams = new PlayerParams(adSdk, AdFormat.INTERSTITIAL, AdDataType.JSON, adNetworkParams.getScope(), ReflectionId.UNCACHEABLE, N_2.a(), N_2.b(), FacebookInterstitialAudio.class.getSimpleName() + "_AudioTrack", PlayerConfigOwner.AD, null);
        AdRequestWrapper adRequestWrapper = new AdRequestWrapper(playerParams);

        return new FeaturesParams(eventBus, scope, adSdk, displayActivityNames, adFormat, mediationSdk, placementId, adRequestWrapper, null);
    }

    @Nullable
    @Override
    public Object createAdData(@Nullable Object adObject, @Nullable String adResponse) {
        // The ad object is used as the ad data unchanged, and adResponse is ignored.
        return adObject;
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);

        // Extraction needs a live activity and reads interstitialAdapter, which the constructor
        // loads; a null activity gets only the base handling.
        if (activity != null) {
            getWebViewExtractor().startExtraction(new ReflectionCallConfig(
                    getParams().getScope(),
                    ReflectionId.FACEBOOK_INTERSTITIAL_WEBVIEW,
                    activity,
                    interstitialAdapter.getWebView().getJsonMD(),
                    verificationHelper,
                    FacebookInterstitialAudio.class,
                    "onAdDisplayed",
                    null
            ));
        }
    }

    @Nullable
    @Override
    public JSONObject extractAdJson(@NonNull Object adRef) {
        // adRef is not used. The JSON is whatever the ad unit's extractor has collected, and a
        // non-null value must be a JSONObject, because the cast throws otherwise.
        Object data = adUnit.getExtractor().getData();
        if (data != null) {
            return (JSONObject) data;
        }
        return null;
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object adRef) {
        // adRef is ignored; the mediator's stored response data serves as the ad object.
        return getParams().getMediatorExtraData().getResponseData();
    }

    public final void loadInterstitialAdapter() {
        interstitialAdapter = (InterstitialConfig) AdapterManager.getDefaultInstance().getAdObject(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
    }

    @Override
    public void handleAdObject(Object adObject, MediatorExtraData adExtraData) {
        // The interstitial config has no data section: its JSON is read through the shared native config.
        adUnit = new AudioAdData(adObject, getActivityClassNameList(), adExtraData, getEventBus(),
                new FacebookNativeJsonAd(adExtraData.getAdSdk(), AdFormat.INTERSTITIAL, ReflectionId.FACEBOOK_NATIVE_JSON));
    }

    @Override
    public void onAdShown(@Nullable Object adObject) {
        // Display handling runs before the player-data-ready event is posted, and the event is
        // delivered on the main looper.
        onAdDisplayed(adObject);
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, Looper.getMainLooper());
    }

}
