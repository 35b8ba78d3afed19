/*
 * Tracks a Vungle interstitial for verification. It limits activity tracking to Vungle's ad
 * activity, wraps the loaded ad in a VungleAdWrapper, and once that activity is displayed, polls
 * it for a web view to attach to the verifier. The poller's timing comes from the dynamic web-view
 * settings in the interstitial config fetched from AdapterManager at construction and again at
 * display. At load the ad is reported as not verified, with the reason validated-on-display.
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

public class VungleInterstitialNetwork2 extends BaseAdAdapter2 {

    public InterstitialJsonAd vungleConfig;

    public VungleInterstitialNetwork2(@NonNull AdNetworkParams adNetworkParams) {
        super(
                adNetworkParams,
                new RewardedAdData(
                        new FeaturesParams(
                            adNetworkParams.getEventBus(),
                            adNetworkParams.getScope(),
                            AdSdk.VUNGLE,
                            JsonUtils2.INSTANCE.toStringList("com.vungle.ads.internal.ui.VungleActivity"),
                            AdFormat.INTERSTITIAL,
                            adNetworkParams.getMediatorExtraData().getAdSdk(),
                            adNetworkParams.getMediatorExtraData().getPlacementId(),
                            new EmptyInitListener(),
                            null
                        )
                ),
                false
        );
        // The config is fetched before loading so the poller settings exist by display time; no
        // native ad type is passed to the load.
        loadVungleConfig();
        loadAdWithPlacement(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adUnit) {
        // The params' ad view holder must be a VungleAdData, otherwise the cast throws out of
        // loadAd.
        adData = new VungleAdWrapper(ad, getActivityClassNameList(), adUnit, AdFormat.INTERSTITIAL, (VungleAdData) getAdNetworkParams().getAdViewHolder(), getEventBus());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        try {
            // Without an activity no poller starts; exceptions from config lookup or poller
            // creation are logged, not thrown.
            if (activity != null) {
                initPoller(activity);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void initPoller(Activity activity) {
        // vungleConfig and its dynamic web-view settings must be non-null; a null here throws and
        // is logged by onAdActivityDisplayed.
        RefDynamicPollerConfigAdNetworksDetails details = vungleConfig.getDynamicWV();
        // Polling uses the config's initial delay, timeout and delay multiplier. The first lambda
        // searches the activity for its web view, and the second attaches the result.
        DynamicPoller.Companion.create(
                new PollerConfig(
                        details.getInitialDelayMS(),
                        details.getTimeoutMS(),
                        details.getDelayMultiplier(),
                        getAdNetworkParams().getScope(),
                        "VungleInterstitialMraidAdNetwork_dmp_pref_key",
                        "VungleInterstitialMraidAdNetwork"
                ),
                () -> WebUtils.findActivityWebView(activity),
                logResultFun -> onWebViewReady((WebView) logResultFun)
        );
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Constant, so this ad always reports that it waits for diagnosis.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        // Sent at load, before display, giving display-time validation as the reason; skipped when
        // there is no events bridge.
        if (getAdNetworkParams().getEventsBridge() != null) {
            getAdNetworkParams().getEventsBridge().onAdNotVerified(
                    getAdNetworkParams().getMediatorExtraData().getAdObject(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.VUNGLE,
                    getAdNetworkParams().getMediatorExtraData().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getPublisherEventsBridge()
            );
        }
    }

    public final void loadVungleConfig() {
        vungleConfig = (InterstitialJsonAd) AdapterManager.getDefaultInstance().getAdObject(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdDisplayed() {
        // Config is loaded again at display so the latest values are used.
        loadVungleConfig();
    }

    private Unit onWebViewReady(WebView webView) {
        // Hands the polled web view to the verifier and returns Unit to satisfy the Kotlin
        // callback type.
        adVerifier.onWebViewAttached(webView);
        return Unit.INSTANCE;
    }
}
