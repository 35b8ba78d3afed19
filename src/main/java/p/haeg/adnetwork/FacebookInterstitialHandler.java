package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Wraps a Facebook interstitial listener so a load goes through a session before the app
 * listener is told, and the session hears of the impression, click and close.
 */
public class FacebookInterstitialHandler extends AdWrapperBase<InterstitialAd> {

	/**
	 * Null when the params carry no listener; every use is guarded.
	 */
	public final InterstitialAdListener adListener;

	public final InterstitialAdListener internalListener = new InterstitialAdListener() {
		@Override
		public void onError(Ad ad, AdError adError) {
			if (adListener != null) adListener.onError(ad, adError);
		}

		@Override
		public void onAdLoaded(Ad ad) {
			// Only a load of the wrapped ad is handled; a blocked session leaves the app unaware.
			if (ad != null && ad.equals(adRef.get())) {
				// Runs on each load of the wrapped ad, before a new session is created.
				reset();
				AdSessionBase session = AdNetworkRouter.INSTANCE.createHandler(createBlockResult(adRef.get(), createAdInfo(adRef.get()), "FacebookInterstitial"));
				// The session's callback becomes the adapter only when checkAdapter returns false.
				if (checkAdapter(session, AdFormat.INTERSTITIAL)) return;
				adapter = session.getCallback();
				// The session hears of the load before the app listener does.
				if (adapter != null) adapter.onAdLoaded(session.getAdView());
				if (adListener != null) adListener.onAdLoaded(ad);
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			if (adapter != null) adapter.onAdClicked();
			if (adListener != null) adListener.onAdClicked(ad);
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			// The impression goes only to the app; the session learns of the show through
			// onInterstitialDisplayed.
			if (adListener != null) adListener.onLoggingImpression(ad);
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			// Marked stopped before the session is told the ad was shown.
			manager.markStopped();
			if (adapter != null) adapter.onAdShown(adRef.get());
			if (adListener != null) adListener.onInterstitialDisplayed(ad);
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			if (adapter != null) {
				// onAdClosed comes before onStop, and both come before the app listener.
				adapter.onAdClosed();
				adapter.onStop();
			}
			if (adListener != null) adListener.onInterstitialDismissed(ad);
		}
	};

	public FacebookInterstitialHandler(@NonNull MediationParams params) {
		super(params);
		// The cast fails for a listener of another type; null passes.
		this.adListener = (InterstitialAdListener) params.getAdListener();
		// Runs after adListener and internalListener are both set.
		initialize();
	}

	@Override
	public void setupListeners() {
	}

	@Override
	public void attachCallbacks() {
	}

	@Nullable
	@Override
	public Object getState() {
		// The internal listener is what the app sets on its interstitial ad.
		return internalListener;
	}

	@NonNull
	public MediatorExtraData createAdInfo(InterstitialAd ad) {
		return new MediatorExtraData(AdSdk.FACEBOOK, ad, AdFormat.INTERSTITIAL);
	}

	@Override
	public void registerBlockingListener() {
	}
}
