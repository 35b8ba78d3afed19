/*
 * Builds the interstitial adapter for one ad. It wraps the shared interstitial config, the
 * mediating SDK, four fixed reflection ids and the placement value into an ad data object and
 * stores it on the params. It then picks the adapter class from what that ad data reports holding.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ApplovinInterstitialFactory implements AdapterFactory {

	@NonNull
	@Override
	public AdEventListener2 createAdapter(AdNetworkParams params) {
		InterstitialConfig7 interstitialConfig = (InterstitialConfig7) AdapterManager.getDefaultInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
		AppLovinAdData adData = new AppLovinAdData(
				interstitialConfig,
				params.getMediatorExtraData().getAdSdk(),
				AdFormat.INTERSTITIAL,
				new ApplovinFullScreenRefIds(
						ReflectionId.APPLOVIN_INTERSTITIAL_OBJECT,
						ReflectionId.V,
						ReflectionId.APPLOVIN_INTERSTITIAL_CID,
						ReflectionId.APPLOVIN_INTERSTITIAL_TAG),
				params.getMediatorExtraData().getValue(getPlacementKey(params.getMediatorExtraData().getAdSdk()))
		);
		adData.setAdView(new WeakReference<>(params.getAdRef()));
		// The ad data becomes the params' extractor after its weak view reference is taken.
		params.setAdViewHolder(adData);

		AdEventListener2 adapter;
		// The order of tests decides the case. An ad reporting XML gets the interstitial adapter
		// even if it also has video. The default adapter is used only when neither is found.
		if (adData.hasXml()) {
			adapter = new ApplovinInterstitialAdapter(params);
		} else if (adData.hasVideo()) {
			adapter = new ApplovinRewardedAdapter(params);
		} else {
			adapter = new ApplovinDefaultAdapter(params);
		}

		return adapter;
	}

	/**
	 * Chooses the key looked up in the mediator's extra data: ADMOB or GAM as the mediating SDK
	 * gives "zone_id", and any other value gives "placement_id".
	 */
	public final String getPlacementKey(AdSdk subAdSdk) {
		switch (subAdSdk) {
			case ADMOB:
			case GAM:
				return "zone_id";
			default:
				return "placement_id";
		}
	}
}
