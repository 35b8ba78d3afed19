/*
 * Interstitial adapter that verifies the ad once its activity is shown. The constructor builds
 * interstitial features, loads the shared config and at once loads adData from the params' ad
 * reference. When an activity appears it looks for a WebView in it. If none is found it extracts
 * one by reflection using the config's details, and either way the view goes to the verifier. On
 * load it reports the ad as validated on display.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class IronSourceInterstitialAdapter2 extends BaseAdAdapter2 {

	public IronSourceInterstitialConfig ironSourceAdSdk;

	public IronSourceInterstitialAdapter2(@NonNull AdNetworkParams params) {
		// adapterActive is passed as false to the base constructor.
		super(params, new RewardedAdData(new FeaturesParams(
				params.getEventBus(),
				params.getScope(),
				AdSdk.IRONSOURCE,
				AdSdkResolver.INSTANCE.getActivityClassNames(),
				AdFormat.INTERSTITIAL,
				params.getMediatorExtraData().getAdSdk(),
				params.getMediatorExtraData().getPlacementId(),
				new EmptyInitListener(),
				null
		)), false);
		// initSdk runs before loading, so ironSourceAdSdk is set before showWebViewAd can read its
		// config details.
		initSdk();
		this.loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), null, null);
	}

	@Override
	public void loadAd(Object adObject, MediatorExtraData adInfo) {
		try {
			// If construction throws, the exception is only logged and adData is not assigned
			// here.
			adData = new IronSourceAd(
					adObject,
					getActivityClassNameList(),
					adInfo,
					(AdMetaDataExtractor<Object>) getParams().getAdViewHolder(),
					getEventBus(),
					getParams().isActive()
			);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public void onAdActivityDisplayed(@Nullable Activity activity) {
		// The superclass first hands the activity to adData; any exception in the WebView lookup
		// below is logged so the display path continues.
		super.onAdActivityDisplayed(activity);

		try {
			WebView webView = WebUtils.findActivityWebView(activity);
			if (webView != null) {
				attachWebView(webView);
			} else {
				showWebViewAd(activity);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public final void showWebViewAd(Activity activity) {
		// The lambda runs with the extracted object cast to WebView and attaches it to the
		// verifier, the same as the direct lookup does.
		ReflectionHelper.extract(
				ReflectionId.IRONSOURCE_INTERSTITIAL_WEBVIEW,
				WebView.class,
				activity,
				ironSourceAdSdk.getConfigDetails().getActualMd(adData.getAdSdk(), AdFormat.INTERSTITIAL),
				view -> {
					attachWebView((WebView) view);
					return Unit.INSTANCE;
				});
	}

	@Override
	public void onAdDisplayed() {
		// Replaces the base behaviour: instead of resetting the tracker flag, this reloads the
		// shared interstitial config.
		initSdk();
	}

	@Override
	public VerificationStatus getVerificationStatus() {
		return VerificationStatus.DO_NOT_WAIT;
	}

	@Override
	public void onAdLoaded(Object adView) {
		super.onAdLoaded(adView);
		try {
			AdAnalysisHandler analysisHandler = getParams().getEventsBridge();
			if (analysisHandler != null) {
				// The not-verified report names INTERSTITIAL, AdSdk.IRONSOURCE and the params'
				// placement, and is sent only when an events bridge exists.
				analysisHandler.onAdNotVerified(getParams().getMediatorExtraData().getAdObject(), AdFormat.INTERSTITIAL, AdSdk.IRONSOURCE, getParams().getMediatorExtraData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getParams().getPublisherEventsBridge());
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public final void initSdk() {
		ironSourceAdSdk = (IronSourceInterstitialConfig) AdapterManager.getDefaultInstance().getAdObject(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
	}

	public final void attachWebView(WebView webView) {
		adVerifier.onWebViewAttached(webView);
	}

}
