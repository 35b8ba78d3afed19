package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * Wraps a Facebook rewarded video listener so a load goes through a session before the app
 * listener is told, and the session hears of the impression, click and close.
 */
public class FacebookRewardedAdapter extends AdWrapperBase<RewardedVideoAd> {

	/**
	 * Null when the params carry no listener; every use is guarded.
	 */
	public final RewardedVideoAdListener adListener;

	public final RewardedVideoAdListener internalListener = new RewardedVideoAdListener() {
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
				AdSessionBase session = AdNetworkRouter.INSTANCE.createHandler(createBlockResult(adRef.get(), createAdInfo(adRef.get()), "FacebookRewarded"));
				// The session's callback becomes the adapter only when checkAdapter returns false.
				if (checkAdapter(session, AdFormat.REWARDED)) return;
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
			// For rewarded video the impression, not a display callback, marks the ad as shown.
			manager.markStopped();
			if (adapter != null) adapter.onAdShown(adRef.get());
			if (adListener != null) adListener.onLoggingImpression(ad);
		}

		@Override
		public void onRewardedVideoCompleted() {
			// Completion goes only to the app listener; the session is not told.
			if (adListener != null) adListener.onRewardedVideoCompleted();
		}

		@Override
		public void onRewardedVideoClosed() {
			if (adapter != null) {
				// onAdClosed comes before onStop, and both come before the app listener.
				adapter.onAdClosed();
				adapter.onStop();
			}
			if (adListener != null) adListener.onRewardedVideoClosed();
		}
	};

	public FacebookRewardedAdapter(@NonNull MediationParams params) {
		super(params);
		// The cast fails for a listener of another type; null passes.
		this.adListener = (RewardedVideoAdListener) params.getAdListener();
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
		// The internal listener is what the app sets on its rewarded video ad.
		return internalListener;
	}

	@NonNull
	public MediatorExtraData createAdInfo(RewardedVideoAd ad) {
		return new MediatorExtraData(AdSdk.FACEBOOK, ad, AdFormat.REWARDED);
	}

	@Override
	public void registerBlockingListener() {
	}
}
