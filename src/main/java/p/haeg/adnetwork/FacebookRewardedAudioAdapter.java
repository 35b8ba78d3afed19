/*
 * Adapts a Facebook rewarded ad for checks on its audio and JSON ad data. The constructor passes
 * the allowed activity names and player parameters to the base class, loads the rewarded config,
 * then hands the ad to handleAdObjectWithEnricher. handleAdObject builds the AudioAdData unit that
 * extractAdJson and createAdData later read. createAdData resolves the RewardedVideoAd itself,
 * either directly or by reflection. Showing the ad posts a player-data-ready event.
 */
package p.haeg.adnetwork;

import B5.N_2;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookRewardedAudioAdapter extends MediatedAdNetwork {
    /**
     * Filled once by the static block and shared across instances. It is passed to the base class
     * and checked again in createAdData.
     */
    public static final List<String> ALLOWED_CLASSES = new ArrayList<>();
    public RewardedConfig2 rewardedConfig;
    static {
        ALLOWED_CLASSES.add("com.facebook.ads.AudienceNetworkActivity");
        ALLOWED_CLASSES.add("com.facebook.ads.RewardedVideoAd");
    }

    public FacebookRewardedAudioAdapter(@NonNull AdNetworkParams adParams) {
        super(
                adParams, new RewardedAdData(
                new FeaturesParams(
                        adParams.getEventBus(),
                        adParams.getScope(),
                        AdSdk.FACEBOOK,
                        ALLOWED_CLASSES,
                        AdFormat.REWARDED,
                        adParams.getMediatorExtraData().getAdSdk(),
                        adParams.getMediatorExtraData().getPlacementId(),
                        new AdRequestWrapper(
                                new PlayerParams(
                                        AdSdk.FACEBOOK,
                                        AdFormat.REWARDED,
                                        AdDataType.JSON,
                                        adParams.getScope(),
                                        ReflectionId.UNCACHEABLE,
                                        N_2.b(),
                                        N_2.c(),
                                        FacebookRewardedAudioAdapter.class.getSimpleName() + "_AudioTrack",
                                        PlayerConfigOwner.AD,
                                        null
                                )
                        ),
                        null
                )
        ),
                false
        );
        // The configuration must exist before handleAdObjectWithEnricher, because createAdData reads it.
        loadConfig();
        handleAdObjectWithEnricher(adParams.getAdRef(), adParams.getMediatorExtraData(), null);
    }

    @Override
    public void handleAdObject(Object ad, MediatorExtraData baseAdData) {
        // Builds the unit that the other methods read: extractAdJson uses its extractor, and
        // createAdData uses its mediator SDK.
        adUnit = new AudioAdData(ad, getActivityClassNameList(), baseAdData, getEventBus(), new FacebookRewardedAd(baseAdData.getAdSdk()));
    }

    @Override
    @Nullable
    public JSONObject extractAdJson(@NonNull Object adObject) {
        // Returns null when no extractor or no data is held. Non-null data must be a JSONObject,
        // or the cast throws ClassCastException.
        AdViewHolder html = adUnit.getExtractor();
        if (html == null) return null;
        Object data = html.getData();
        if (data == null) return null;
        return (JSONObject) data;
    }

    @Override
    @Nullable
    public Object extractAdObject(@Nullable Object adObject) {
        return null;
    }

    public final void loadConfig() {
        rewardedConfig =
                (RewardedConfig2) AdapterManager.getDefaultInstance().getAdObject(
                        AdSdk.FACEBOOK,
                        AdFormat.REWARDED
                );
    }

    @Nullable
    @Override
    public Object createAdData(@Nullable Object adObject,@Nullable String activityName) {
        // When isActivityAllowed rejects the list, the method returns null before any reflection.
        if (!isActivityAllowed(ALLOWED_CLASSES)) return null;
        // An object that already is a RewardedVideoAd is returned unchanged, skipping reflection.
        if (adObject instanceof RewardedVideoAd) return adObject;
        // Otherwise the md value is chosen from the config for the mediator SDK and the rewarded
        // format.
        return ReflectionHelper.extract(
                ReflectionId.FACEBOOK_REWARDED_VIDEO_OBJECT,
                RewardedVideoAd.class,
                adObject,
                rewardedConfig.getAdView().getActualMd(adUnit.getMediatorSdk(), AdFormat.REWARDED)
        );
    }

    @Override
    public void onAdShown(@Nullable Object adObject) {
        super.onAdShown(adObject);
        // Posted after the base class handles the show, with the main Looper as payload.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, Looper.getMainLooper());
    }

}
