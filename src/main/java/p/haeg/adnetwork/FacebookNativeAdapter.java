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
	public AdParams createAdUnit(
			@NonNull NativeAd autoBannerAd, @Nullable JSONObject data) {
		// Before onAdReady has set adWrapper, this call throws a NullPointerException.
		return new AdParams(autoBannerAd.getPlacementId(), adWrapper.getAdSdk());
	}

	@Override
	public void onAdReady(@NonNull NativeAd instance) {
		MediatorExtraData extraData = new MediatorExtraData(AdSdk.FACEBOOK, instance, AdFormat.NATIVE, adUnitId);
		extraData.setSdkType(AdSdk.FACEBOOK);
		adSession = AdNetworkRouter.INSTANCE.createHandler(createNetworkParams(instance, extraData, "FacebookAdapter"));
		// Without a session, blockSettings and adWrapper keep their old values, which may still be null.
		if (isSessionMissing(adSession, "FacebookAdapter")) {
			return;
		}
		AdPair pair = adSession.getSession();
		blockSettings = pair.getSession();
		adWrapper = pair.getConfig();
	}

	@Nullable
	@Override
	public Object getAdData() {
		return null;
	}

}
