package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

public class FacebookNativeAdapter extends NativeAdapterBase<NativeAd> {


	public FacebookNativeAdapter(@NonNull MediationParams mediationParams) {
		// Passes null as the second base-class argument, so this adapter supplies no extra data at
		// construction.
		super(mediationParams, null);
	}

	@Override
	public AdParams createPlacement(
			@NonNull NativeAd autoBannerAd, @Nullable JSONObject data) {
		// Before loadAd has set config, this call throws a NullPointerException.
		return new AdParams(autoBannerAd.getPlacementId(), config.getEnrichmentData());
	}

	@Override
	public void loadAd(@NonNull NativeAd instance) {
		MediatorExtraData extraData = new MediatorExtraData(AdSdk.FACEBOOK, instance, AdFormat.NATIVE, adUnitId);
		extraData.setSdkType(AdSdk.FACEBOOK);
		adNetworkAdapter = AdNetworkRouter.INSTANCE.createHandler(createBlockResult(instance, extraData, "FacebookAdapter"));
		// When blocked, session and config keep their old values, which may still be null.
		if (isAdapterBlocked(adNetworkAdapter, "FacebookAdapter")) {
			return;
		}
		AdPair pair = adNetworkAdapter.getAdPair();
		session = pair.getSession();
		config = pair.getConfig();
	}

	@Nullable
	@Override
	public Object getExtraData() {
		return null;
	}

}
