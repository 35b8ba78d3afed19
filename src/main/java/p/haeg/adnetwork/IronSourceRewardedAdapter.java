/*
 * Tracks an ironSource rewarded ad for the mediated-network base class. The constructor builds
 * RewardedAdData features for IRONSOURCE and REWARDED, loads the shared ironSource rewarded
 * config, and passes the ad reference and extra data to handleAdObjectWithEnricher. handleAdObject
 * wraps the ad in an IronSourceRewardedAdapter2, whose extractor data becomes the ad JSON.
 * Verification waits for diagnosis unless ironSource is also the mediator or the ad is already
 * verified. When the ad activity appears, a webview extraction starts with the config's webview
 * settings.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class IronSourceRewardedAdapter extends MediatedAdNetwork {

    public RewardedConfig6 rewardedAdapter;

    public IronSourceRewardedAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new RewardedAdData(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.IRONSOURCE,
                AdSdkResolver.INSTANCE.getActivityClassNames(),
                AdFormat.REWARDED,
                adNetworkParams.getMediatorExtraData().getAdSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(),
                new EmptyInitListener(),
                null
        )), false);

        // Must run before any display callback, because trackDisplay reads
        // rewardedAdapter.getWvConfig(). The cast expects the manager's object for IRONSOURCE and
        // REWARDED to be a RewardedConfig6.
        initRewardedAdapter();
        handleAdObjectWithEnricher(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null);

    }

    @Nullable
    @Override
    public JSONObject extractAdJson(@NonNull Object object) {

        // The argument is ignored; the JSON is whatever the inner adapter's extractor holds. A
        // value that is not a JSONObject fails the cast.
        AdViewHolder adViewHolder = adUnit.getExtractor();
        if (adViewHolder == null) return null;
        Object o = adViewHolder.getData();

        if (o == null) return null;

        return (JSONObject) o;

    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object object) {
        return null;
    }

    @Nullable
    @Override
    public Object createAdData(@Nullable Object ad, @Nullable String bidAdm) {
        // Returns the ad unchanged and ignores bidAdm.
        return ad;
    }

    @Override
    public VerificationStatus getVerificationStatus() {

        // For example, with IRONSOURCE as mediator the result is DO_NOT_WAIT whatever the state.
        // With another mediator it is DO_NOT_WAIT only when the state is VERIFIED, and
        // WAIT_FOR_DIAGNOSING otherwise.
        if (getAdNetworkParams().getMediatorExtraData().getAdSdk() == AdSdk.IRONSOURCE || getAdResult().getAdStateResult() == AdStateResult.VERIFIED) {
            return VerificationStatus.DO_NOT_WAIT;
        }
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }


    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);

        // A not-verified event with reason AD_VALIDATED_ON_DISPLAY is reported only when all three
        // hold: an events bridge exists, the mediator is not ironSource, and the params are not
        // active.
        if (getAdNetworkParams().getEventsBridge() != null && getAdNetworkParams().getMediatorExtraData().getAdSdk() != AdSdk.IRONSOURCE && !getAdNetworkParams().isActive()) {
            getAdNetworkParams().getEventsBridge().onAdNotVerified(getAdNetworkParams().getMediatorExtraData().getAdObject(), AdFormat.REWARDED, AdSdk.IRONSOURCE, getAdNetworkParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdNetworkParams().getPublisherEventsBridge());
        }
    }

    @Override
    public void onAdShown(@Nullable Object extractedAd) {
        // A shown ad is handled exactly like a displayed one.
        onAdDisplayed(extractedAd);
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        // The base handling runs even for a null activity, but extraction starts only with a real
        // one.
        if (activity != null) {
            trackDisplay(activity);
        }
    }

    public final void trackDisplay(Activity activity) {
        // The callback target is named by class and by the method-name string "onAdDisplayed", so
        // renaming that method would break this lookup.
        getWebViewExtractor().startExtraction(new ReflectionCallConfig(
                getAdNetworkParams().getScope(),
                ReflectionId.IRONSOURCE_REWARDED_WEBVIEW,
                activity,
                rewardedAdapter.getWvConfig().getJsonMD(),
                verificationHelper,
                IronSourceRewardedAdapter.class,
                "onAdDisplayed",
                null));
    }

    public final void initRewardedAdapter() {
        rewardedAdapter = (RewardedConfig6) AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    @Override
    public void handleAdObject(Object ref, MediatorExtraData mediatorExtraData) {
        try {
            // A failing construction is only logged, and adUnit keeps its previous value.
            adUnit = new IronSourceRewardedAdapter2(ref, getActivityClassNameList(), mediatorExtraData, getEventBus(), (AdMetaDataExtractor) getAdNetworkParams().getAdViewHolder(), getAdNetworkParams().isActive());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
