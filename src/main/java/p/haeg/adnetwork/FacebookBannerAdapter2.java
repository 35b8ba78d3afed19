/*
 * Wraps a banner view's listener. The publisher's listener comes from the params, and an internal
 * listener forwards each callback to it when it is non-null. On a load for the ad this wrapper
 * holds, it resets and builds a session through AdNetworkRouter from a block result for the view.
 * Unless checkAdapter stops it, it passes the session's view to the session callback before the
 * publisher sees onAdLoaded.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class FacebookBannerAdapter2 extends AdWrapperBase<AdView> {

	@Override
	public void setupListeners() {
	}

	@Override
	public void attachCallbacks() {
	}

	public final AdListener adListener;

	@Nullable
	@Override
	public Object getState() {
		// The exposed state is the internal listener object itself.
		return internalListener;
	}

	public final AdListener internalListener = new AdListener() {
		@Override
		public void onError(Ad ad, AdError adError) {
			if (FacebookBannerAdapter2.this.adListener != null) {
				FacebookBannerAdapter2.this.adListener.onError(ad, adError);
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			// Loads for any other ad object are ignored, and the publisher's onAdLoaded is not
			// forwarded for them.
			if (ad != null && ad.equals(adRef.get())) {
				reset();
				AdSessionBase session = AdNetworkRouter.INSTANCE.createHandler(createBlockResult(adRef.get(), createAdInfo((AdView) adRef.get(), null, null), "FacebookBanner"));
				// When checkAdapter returns true the method returns here, and neither the session
				// callback nor the publisher is told of the load.
				if (checkAdapter(session, AdFormat.BANNER)) return;
				adapter = session.getCallback();
				if (adapter != null) {
					adapter.onAdLoaded(session.getAdView());
				}
				if (FacebookBannerAdapter2.this.adListener != null) {
					FacebookBannerAdapter2.this.adListener.onAdLoaded(ad);
				}
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			if (FacebookBannerAdapter2.this.adListener != null) {
				FacebookBannerAdapter2.this.adListener.onAdClicked(ad);
			}
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			if (FacebookBannerAdapter2.this.adListener != null) {
				FacebookBannerAdapter2.this.adListener.onLoggingImpression(ad);
			}
		}
	};

	public FacebookBannerAdapter2(@NonNull MediationParams params) {
		super(params);
		this.adListener = (AdListener) params.getAdListener();
		initialize();
	}

	@NonNull
	public MediatorExtraData createAdInfo(AdView adView, String placementId, Object data) {
		// The placementId and data arguments are ignored; the placement id is read from the view.
		return new MediatorExtraData(AdSdk.FACEBOOK, adView, AdFormat.BANNER, adView.getPlacementId());
	}

	@Override
	public void registerBlockingListener() {

	}
}
