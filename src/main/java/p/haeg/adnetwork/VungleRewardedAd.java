/*
 * Handles Vungle rewarded ads: the constructor registers rewarded feature data for the Vungle
 * activity, fetches the Vungle rewarded config and loads the ad by wrapping the mediator's ad
 * object in a VungleAdWrapper. When the ad activity appears, a dynamic poller configured from that
 * config searches the activity for a WebView and hands it to the verifier. Verification is
 * deferred: the status is always WAIT_FOR_DIAGNOSING, and on load the events bridge, if set, is
 * told the ad is validated on display.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class VungleRewardedAd extends BaseAdAdapter2 {

    public RewardedAdConfig vungleAdManager;

    public VungleRewardedAd(@NonNull AdNetworkParams adParams) {
        super(adParams, new RewardedAdData(
                        new FeaturesParams(
                                adParams.getEventBus(),
                                adParams.getScope(),
                                AdSdk.VUNGLE,
                                JsonUtils2.INSTANCE.toStringListOf("com.vungle.ads.internal.ui.VungleActivity"),
                                AdFormat.REWARDED,
                                adParams.getMediatorExtraData().getAdSdk(),
                                adParams.getMediatorExtraData().getPlacementId(),
                                new EmptyInitListener(), null)),
                false);
        // vungleAdManager must be set before loadAdWithPlacement and before onAdActivityDisplayed reads its
        // poller config.
        initAdManager();
        loadAdWithPlacement(adParams.getAdRef(), adParams.getMediatorExtraData(), null,
                null);
    }

    @Override
    public void loadAd(Object o, MediatorExtraData mediatorExtraData) {
        // The params' metadata extractor is cast to AdMetaDataExtractor, so it must be one.
        adData = new VungleAdWrapper(o, getActivityClassNameList(), mediatorExtraData, AdFormat.REWARDED, (AdMetaDataExtractor) getParams().getAdViewHolder(), getEventBus());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity != null) {
            try {
                // Any exception while reading the poller config or creating the poller, such as
                // one from a null vungleAdManager, is logged and no poller is started.
                RefDynamicPollerConfigAdNetworksDetails config = vungleAdManager.getDynamicWV();
                // The timing values come from the config; the supplier searches the given activity
                // for a WebView and the callback passes what it finds to onWebViewReady.
                DynamicPoller.Companion.create(
                        new PollerConfig(
                                config.getInitialDelayMS(),
                                config.getTimeoutMS(),
                                config.getDelayMultiplier(),
                                getParams().getScope(), "VungleRewardedMraidAdNetwork_dmp_pref_key", "VungleRewardedMraidAdNetwork"
                        ), () -> WebUtils.findActivityWebView(activity), webView -> onWebViewReady((WebView) webView)
                );
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onAdDisplayed() {
        // Re-fetches the config so a later poller uses the entry AdapterManager currently holds.
        initAdManager();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(@Nullable Object webView) {
        super.onAdLoaded(webView);
        // Without a bridge no not-verified event is sent.
        if (getParams().getEventsBridge() != null) {
            getParams().getEventsBridge().onAdNotVerified(getParams().getMediatorExtraData().getAdObject(), AdFormat.REWARDED, AdSdk.VUNGLE, getParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getParams().getPublisherEventsBridge());
        }
    }

    private Unit onWebViewReady(WebView webView) {
        // Returns Unit so it fits the Kotlin function type the poller callback expects.
        adVerifier.onWebViewAttached(webView);
        return Unit.INSTANCE;
    }

    public final void initAdManager() {
        vungleAdManager = (RewardedAdConfig) AdapterManager.getDefaultInstance().getAdObject(AdSdk.VUNGLE, AdFormat.REWARDED);
    }

}
