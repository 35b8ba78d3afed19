/*
 * Handles Mintegral rewarded ads shown through a mediator: it builds the rewarded feature data and
 * a volume-muting player, keeps the Mintegral rewarded config, and wraps the mediator's ad object
 * in a MintegralRewardedAdapter2. When the ad activity appears it posts a player-data event and
 * starts WebView extraction from that activity; when onAdLoaded receives an Activity, the same
 * extraction runs and the WebView it finds is passed on as the loaded ad. The config in
 * mintegralAdManager is read both when the adapter is built and when extraction starts.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class DefaultAdHandler extends MediatedAdNetwork {

    public MintegralRewardedAdapter mintegralAdManager;

    public DefaultAdHandler(@NonNull AdNetworkParams adParams) {
        // createRewardedAd is static because its result is needed as a super argument, before any
        // instance field exists.
        super(adParams, createRewardedAd(adParams), false);
        // mintegralAdManager is set before the ad object is handled because handleAdObject passes
        // it into the adapter.
        initManager();
        handleAdObjectWithEnricher(adParams.getAdRef(), adParams.getMediatorExtraData(), null);
    }

    @Override
    public @Nullable Object createAdData(@Nullable Object listener, @Nullable String packageName) {
        return listener;
    }

    public static AdSessionHandler createPlayer(AdNetworkParams adParams) {
        return new PlayerVolumeMuter(
                new PlayerParams(
                        AdSdk.MINTEGRAL,
                        AdFormat.REWARDED,
                        AdDataType.JSON,
                        adParams.getScope(),
                        ReflectionId.MINTEGRAL_REWARDED_PLAYER,
                        N_2.b(),
                        N_2.c(),
                        ReflectionId.MINTEGRAL_REWARDED_PLAYER.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);

        // super still runs for a null activity; only the event and the extraction are skipped.
        if (activity == null) {
            return;
        }
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity);
        showPlayer(activity, null);
    }

    @Override
    public @Nullable JSONObject extractAdJson(@NonNull Object o) {
        // The argument is ignored; the data comes from the adapter's extractor and must be a
        // JSONObject or null, otherwise the cast throws ClassCastException.
        Object data = adUnit.getExtractor().getData();
        if (data != null) {
            return (JSONObject) data;
        } else {
            return null;
        }
    }

    @Override
    public @Nullable Object extractAdObject(@Nullable Object o) {
        return getParams().getMediatorExtraData().getAdObject();
    }

    @Override
    public void onAdLoaded(@Nullable Object o) {
        if (o instanceof Activity) {
            // The callback routes the WebView to super.onAdLoaded, so it reaches the base handling
            // directly instead of passing back through this override.
            showPlayer((Activity) o, webView -> onWebViewLoaded((WebView) webView));
        } else {
            super.onAdLoaded(o);
        }
    }

    public final void initManager() {
        mintegralAdManager = (MintegralRewardedAdapter) AdapterManager.getDefaultInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }

    public static RewardedAdData createRewardedAd(AdNetworkParams adParams) {
        return new RewardedAdData(
                new FeaturesParams(
                        adParams.getEventBus(),
                        adParams.getScope(),
                        AdSdk.MINTEGRAL,
                        java.util.Arrays.asList("com.mbridge.msdk.reward.player.MBRewardVideoActivity", "com.mbridge.msdk.newreward.player.MBRewardVideoActivity"),
                        AdFormat.REWARDED,
                        adParams.getMediatorExtraData().getAdSdk(),
                        adParams.getMediatorExtraData().getPlacementId(),
                        createPlayer(adParams),
                        null));
    }

    @Override
    public void handleAdObject(Object o, MediatorExtraData mediatorExtraData) {
        adUnit = new MintegralRewardedAdapter2(o, getActivityClassNameList(), mediatorExtraData, mintegralAdManager, getEventBus());
    }

    @Override
    public void onAdShown(@Nullable Object o) {
        onAdDisplayed(o);
    }

    /**
     * Returns Unit so it can serve as the Kotlin Function1 callback given to showPlayer.
     */
    public final Unit onWebViewLoaded(@Nullable WebView webView) {
        super.onAdLoaded(webView);
        return Unit.INSTANCE;
    }

    /**
     * function1 may be null, as when called from onAdActivityDisplayed; the JSON md is read from
     * mintegralAdManager, so initManager must have found a config or this throws.
     */
    public final void showPlayer(Activity activity, @Nullable Function1 function1) {
        getWebViewExtractor().startExtraction(new ReflectionCallConfig(
                getParams().getScope(),
                ReflectionId.MINTEGRAL_REWARDED_JSON_WEBVIEW,
                activity,
                mintegralAdManager.getWebViewDetails().getJsonMD(),
                verificationHelper,
                DefaultAdHandler.class,
                "onAdDisplayed",
                function1));
    }
}
