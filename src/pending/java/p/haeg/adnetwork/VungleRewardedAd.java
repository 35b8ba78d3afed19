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

/**
 * Vungle rewarded handler. It watches VungleActivity, finds its WebView by polling, and defers
 * verification to display.
 */
public class VungleRewardedAd extends MediatedAdNetwork {

    public RewardedAdConfig vungleAdManager;

    public VungleRewardedAd(@NonNull AdNetworkParams adParams) {
        super(adParams, new RewardedAdData(
                        new FeaturesParams(
                                adParams.getEventBus(),
                                adParams.getScope(),
                                AdSdk.VUNGLE,
                                ListUtils.toStringListOf("com.vungle.ads.internal.ui.VungleActivity"),
                                AdFormat.REWARDED,
                                adParams.getMediatorExtraData().getAdSdk(),
                                adParams.getMediatorExtraData().getPlacementId(),
                                new EmptyInitListener(), null)),
                false);
        // vungleAdManager must be set before initialize and before onAdActivityShown reads its
        // poller config.
        initAdManager();
        initialize(adParams.getAdRef(), adParams.getMediatorExtraData(), null,
                null);
    }

    @Override
    public void handleAdObject(Object o, MediatorExtraData mediatorExtraData) {
        // The params' metadata extractor is cast to AdMetaDataExtractor, so it must be one.
        adData = new VungleAdWrapper(o, getAdContext(), mediatorExtraData, AdFormat.REWARDED, (AdMetaDataExtractor) getAdParams().getMetaDataExtractor(), getEventDispatcher());
    }

    @Override
    public void onAdActivityShown(@Nullable Activity activity) {
        super.onAdActivityShown(activity);
        if (activity != null) {
            try {
                // Polls for the activity's WebView with the configured initial delay, timeout and
                // delay multiplier, then hands it to the verifier. Any exception here, including a
                // null config, is logged and not thrown.
                RefDynamicPollerConfigAdNetworksDetails config = vungleAdManager.getDynamicPollerConfig();
                DynamicPoller.Companion.start(
                        new PollerConfig(
                                config.getInitialDelayMS(),
                                config.getTimeoutMS(),
                                config.getDelayMultiplier(),
                                getAdParams().getScope(), "VungleRewardedMraidAdNetwork_dmp_pref_key", "VungleRewardedMraidAdNetwork"
                        ), () -> WebUtils.findActivityWebView(activity), webView -> onWebViewReady((WebView) webView)
                );
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onAdDisplayed() {
        // Re-reads the adapter object, so later shows use the current poller config.
        initAdManager();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Always WAIT_FOR_DIAGNOSING, whatever has been extracted.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(@Nullable Object webView) {
        super.onAdLoaded(webView);
        // After every load the direct-mediation listener hears AD_VALIDATED_ON_DISPLAY, because
        // checking happens only once the ad is shown.
        if (getAdParams().getDirectMediationListener() != null) {
            getAdParams().getDirectMediationListener().onAdNotVerified(getAdParams().getMediatorExtraData().getMediatedAd(), AdFormat.REWARDED, AdSdk.VUNGLE, getAdParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdParams().getExtras());
        }
    }

    private Unit onWebViewReady(WebView webView) {
        adVerifier.attachWebView(webView);
        return Unit.INSTANCE;
    }

    public final void initAdManager() {
        vungleAdManager = (RewardedAdConfig) AdapterManager.getDefaultInstance().getAdObject(AdSdk.VUNGLE, AdFormat.REWARDED);
    }

}
