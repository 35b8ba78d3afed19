/*
 * Watches an AdMob interstitial that plays through a player. On construction it fetches the AdMob
 * interstitial adapter config, builds a view config around the AdMob ad activity, and passes the
 * ad to the base load path, where loadAd wraps it in an AdMobAdapter. When the ad loads, and again
 * when its activity is shown, web-view extraction starts with the mediator-specific config. On
 * display it also searches the activity by reflection for the player's surface listener and posts
 * it as ON_AD_PLAYER_DATA_READY. postWebViewEvent reads interstitialAdapter and adData, so both
 * must be set first.
 */
package p.haeg.adnetwork;

import B5.N_2;

import android.app.Activity;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class AdMobInterstitialExoAd extends BaseAdAdapter2 {

    public AdMobInterstitialAdapter interstitialAdapter;

    /**
     * Fetches the adapter config before handing the ad reference and mediator data to the base
     * class.
     */
    public AdMobInterstitialExoAd(@NonNull AdNetworkParams params) {
        super(params, createViewConfig(params), false);
        loadAdapter();
        loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), null, null);
    }

    /**
     * Static so it can be evaluated inside the super call. It watches only the AdMob ad activity
     * and requests player data keyed by the interstitial audio-track reflection id.
     */
    private static RewardedAdData createViewConfig(AdNetworkParams params) {
        return new RewardedAdData(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.ADMOB,
                        JsonUtils2.INSTANCE.toStringList("com.google.android.gms.ads.AdActivity"),
                        AdFormat.INTERSTITIAL,
                        params.getMediatorExtraData().getAdSdk(),
                        params.getMediatorExtraData().getPlacementId(),
                        new AdRequestWrapper(
                                new PlayerParams(AdSdk.ADMOB, AdFormat.INTERSTITIAL, AdDataType.UNKNOWN,
                                        params.getScope(), ReflectionId.ADMOB_INTERSTITIAL_AUDIO_TRACK,
                                        N_2.a(), N_2.c(),
                                        ReflectionId.ADMOB_INTERSTITIAL_AUDIO_TRACK.toString(), PlayerConfigOwner.AD,
                                        null)),
                        null
                )
        );
    }

    /**
     * Any exception while wrapping is logged, and adData keeps whatever value it had before.
     */
    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        try {
            adData = new AdMobAdapter(ad, getActivityClassNameList(), getEventBus(), adFormat, adInfo,
                    (AdMetaDataExtractor) getParams().getAdViewHolder());
        } catch (Exception e1) {
            ErrorLogger.log(e1);
        }
    }

    /**
     * Runs the base handling first. Only a non-null activity is then searched for the surface
     * listener and used for extraction tagged onAdDisplayed.
     */
    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity == null) {
            return;
        }

        registerSurfaceListener(activity);
        postWebViewEvent(activity, "onAdDisplayed");
    }

    /**
     * The search result arrives through the callback, not as a return value.
     */
    public final void registerSurfaceListener(Activity activity) {
        // Searches the activity for the player's surface listener, at most 3 levels deep.
        ReflectionHelper.extract(ReflectionId.ADMOB_INTERSTITIAL_EXO_PLAYER, TextureView.SurfaceTextureListener.class,
                activity, 3, listener -> {
                    this.attachPlayerListener((TextureView.SurfaceTextureListener) listener);
                    return Unit.INSTANCE;
                });
    }

    /**
     * Posts only when the search actually found a listener.
     */
    private void attachPlayerListener(TextureView.SurfaceTextureListener listener) {
        if (listener != null) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, listener);
        }
    }

    /**
     * The extraction gets the config that interstitialAdapter resolves for adData's mediator SDK
     * and is tagged with this class and the method name. A null interstitialAdapter or adData here
     * throws.
     */
    public final void postWebViewEvent(Object data, String method) {
        getWebViewExtractor().startExtraction(new ReflectionCallConfig(getParams().getScope(),
                ReflectionId.ADMOB_INTERSTITIAL_WEBVIEW, data,
                interstitialAdapter.getMdConfig().getActualMd(adData.getMediatorSdk(), AdFormat.INTERSTITIAL),
                adVerifier, AdMobInterstitialExoAd.class, method, null));
    }

    /**
     * Here extraction runs on the ad object itself, whereas onAdActivityDisplayed runs it on the
     * activity.
     */
    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        postWebViewEvent(ad, "onAdLoaded");
    }

    /**
     * Refetches the adapter config before adData starts watching the foreground activity. The base
     * implementation is not called.
     */
    @Override
    public void onAdDisplayed() {
        loadAdapter();
        adData.observeForegroundActivity();
    }

    /**
     * The cast assumes the manager holds an AdMobInterstitialAdapter under the AdMob interstitial
     * key.
     */
    public final void loadAdapter() {
        interstitialAdapter = (AdMobInterstitialAdapter) AdapterManager.getDefaultInstance().getAdObject(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
    }
}
