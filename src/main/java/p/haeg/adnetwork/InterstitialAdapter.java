/*
 * Sits between Google Mobile Ads interstitial callbacks and the app's own callbacks.
 * adLoadListener gets the load result and handles it on TaskExecutor: it builds MediatorExtraData,
 * asks AdNetworkRouter for a handler and forwards onAdLoaded to the app. It then saves the ad's
 * existing full-screen callback and installs fullScreenListener, which relays each show event to
 * that saved callback. release puts the saved callback back on the ad. Load failures go straight
 * to the app's callback.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdapter extends AdWrapperBase<InterstitialAd> {

	/**
	 * The app's load callback, taken from mediationParams. It is null when none was given, and
	 * also after release.
	 */
	public InterstitialAdLoadCallback adLoadCallback;

	/**
	 * The full-screen callback the ad had before fullScreenListener replaced it. Every show event
	 * is forwarded to it.
	 */
	public FullScreenContentCallback fullScreenCallback;

	public final InterstitialAdLoadCallback adLoadListener = new InterstitialAdLoadCallback() {
		@Override
		public void onAdLoaded(@NonNull InterstitialAd instance) {
			super.onAdLoaded(instance);
			// Handling runs through TaskExecutor instead of inside the SDK callback. The app's
			// onAdLoaded therefore arrives after this method has returned.
			TaskExecutor.execute(() -> handleLoaded(instance));
		}

		@Override
		public void onAdFailedToLoad(LoadAdError admobError) {
			super.onAdFailedToLoad(admobError);

			if (adLoadCallback != null) {
				adLoadCallback.onAdFailedToLoad(admobError);
			}
		}

		private void handleLoaded(final InterstitialAd interstitialAd) {
			reset();
			String adapterClassName = AdSdk.ADMOB.getName();
			if (interstitialAd != null) {
				// The mediation adapter class name from the response replaces the ADMOB default.
				adapterClassName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
			}
			MediatorExtraData adInstance = createMediatedAd(adRef.get(), null, null);
			AdMobResponseUtils.applyWinningCredentials(interstitialAd.getResponseInfo(), adInstance);
			AdMobResponseUtils.applyBiddingWin(interstitialAd, adInstance, adapterClassName);

			// The handler is built from the mediated ad data and the adapter class name.
			// checkAdapter decides whether to stop.
			loader = AdNetworkRouter.INSTANCE.createHandler(createBlockResult(adRef.get(), adInstance, adapterClassName));
			// Without a loader it stops here, so the app's onAdLoaded is never called and no
			// full-screen listener is attached.
			if (checkAdapter(loader, AdFormat.INTERSTITIAL)) {
				return;
			}
			adapter = loader.getCallback();
			if (adapter != null) {
				adapter.onAdLoaded(adRef.get());
			} else {
				// With a handler but no callback, the ad is reported as not verified with
				// AD_NETWORK_NOT_SUPPORTED. The app's onAdLoaded is still called below.
				manager.onAdNotVerified(
						adRef.get(),
							AdFormat.INTERSTITIAL,
							AdSdk.NONE,
						adUnitId,
							DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
						adListener
				);
			}
			// onLoaded runs only when the app supplied a load callback.
			if (adLoadCallback != null) {
				adLoadCallback.onAdLoaded(interstitialAd);
				onLoaded();
			}
			// Read before attachCallbacks swaps in fullScreenListener. In the other order, this
			// would capture fullScreenListener itself, and each event would be forwarded back to
			// it.
			fullScreenCallback = interstitialAd.getFullScreenContentCallback();
			// Installs fullScreenListener only when a callback was obtained. Otherwise the app's
			// own callback stays on the ad.
			attachCallbacks();
		}
	};

	public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {
		@Override
		public void onAdDismissedFullScreenContent() {
			super.onAdDismissedFullScreenContent();
			reset();
			if (fullScreenCallback != null) {
				fullScreenCallback.onAdDismissedFullScreenContent();
				onDismissed();
			}
			// Removes every full-screen callback from the ad after dismissal, so later events from
			// this ad reach neither listener.
			if (adRef != null && adRef.get() != null) {
				adRef.get().setFullScreenContentCallback(null);
			}
		}

		@Override
		public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
			super.onAdFailedToShowFullScreenContent(adError);
			if (fullScreenCallback != null) {
				fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
			}
			if (adRef != null && adRef.get() != null) {
				adRef.get().setFullScreenContentCallback(null);
			}
		}

		@Override
		public void onAdImpression() {
			super.onAdImpression();
			if (fullScreenCallback != null) {
				fullScreenCallback.onAdImpression();
			}
		}

		@Override
		public void onAdShowedFullScreenContent() {
			super.onAdShowedFullScreenContent();
			// Marks the manager stopped before notifying the handler and the app.
			manager.markStopped();
			if (adapter != null && adRef.get() != null) {
				adapter.onAdShown(adRef.get());
			}
			if (fullScreenCallback != null) {
				fullScreenCallback.onAdShowedFullScreenContent();
				onShown();
			}
		}
	};

	public InterstitialAdapter(@NonNull MediationParams mediationParams) {
		super(mediationParams);
		// The ad listener must be an InterstitialAdLoadCallback or null. Any other type throws
		// ClassCastException here.
		adLoadCallback = (InterstitialAdLoadCallback) mediationParams.getAdListener();
		initialize();
	}

	@Override
	public void setupListeners() {
	}

	@Override
	public void attachCallbacks() {
		if (adRef != null && adRef.get() != null && adapter != null) {
			adRef.get().setFullScreenContentCallback(fullScreenListener);
		}
	}

	@Override
	public void release() {
		if (adRef != null && adRef.get() != null && adapter != null) {
			// Puts the app's original callback back on the ad, but only when fullScreenListener
			// could have been installed, under the same condition as attachCallbacks.
			adRef.get().setFullScreenContentCallback(fullScreenCallback);
		}
		fullScreenCallback = null;
		super.release();
		// Cleared after super.release(), so the app's load callback is dropped once releasing has
		// begun.
		adLoadCallback = null;
	}

	@Override
	public void registerBlockingListener() {

	}

	@Nullable
	@Override
	public Object getState() {
		// Exposes adLoadListener as the state object, so SDK load results reach handleLoaded.
		return adLoadListener;
	}

	@NonNull
	public MediatorExtraData createMediatedAd(
			InterstitialAd interstitialAd,
			String adUnitId,
			Object nativeExtraData
	) {
		// Ignores its adUnitId and nativeExtraData parameters. The ad unit id is read from the ad,
		// so a null interstitialAd throws NullPointerException.
		return new MediatorExtraData(
				AdSdk.ADMOB,
				interstitialAd,
				AdFormat.INTERSTITIAL,
				interstitialAd.getAdUnitId()
		);
	}

}
