/*
 * Wraps a Google Mobile Ads interstitial so its load and full-screen events reach both this
 * layer's adapter and the app's own callbacks. After a successful load, the ad is stored on the
 * held ad object and bid data is built on a background task. Back on the main thread, the app's
 * load callback is told, a paid-event listener is bound, and the ad's existing full-screen
 * callback is saved as contentCallback before fullScreenCallback replaces it. Show, click,
 * impression and failure events are then forwarded to the adapter and the saved callback. A close
 * is run once, through the event dispatcher, before the ad is detached.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class AdMobInterstitialWrapper extends AdWrapperBase<AHAdMobInterstitialAd> {

	/**
	 * Full-screen callback the ad had before fullScreenCallback replaced it; events are forwarded
	 * to it, and release() puts it back on the ad when an adapter exists.
	 */
	public FullScreenContentCallback contentCallback;
	/**
	 * Guards dismissal so the close path runs once per loaded ad; it is reset to false on each new
	 * load and in release().
	 */
	public final AtomicBoolean dismissedFlag = new AtomicBoolean(false);
	/**
	 * Load callback built in the constructor; getState() returns it.
	 */
	public InterstitialAdLoadCallback loadCallback;
	/**
	 * Set by bindPaidListener after each load on the main-thread path, and freed by
	 * releasePaidHandle(); null before the first such load.
	 */
	public RevenueEventListener paidEventHandle = null;
	public FullScreenContentCallback fullScreenCallback;
	/**
	 * The app's own load callback, cast from the mediation params' listener at the end of the
	 * constructor; the cast throws ClassCastException if that listener is of another type.
	 */
	public InterstitialAdLoadCallback adLoadCallback;

	public AdMobInterstitialWrapper(@NonNull MediationParams mediationParams) {
		super(mediationParams);
		loadCallback = new InterstitialAdLoadCallback() {
			// Gives RevenueEventListener a getter and a setter for the ad's paid-event listener,
			// so it can read the current listener and put its own in place on the ad.
			public final void bindPaidListener(InterstitialAd ad) {
				paidEventHandle = new RevenueEventListener(
						ad::getOnPaidEventListener,
						listener -> {
							ad.setOnPaidEventListener((OnPaidEventListener) listener);
							return Unit.INSTANCE;
						},
						scope,
						dispatcher,
						null
				);
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				// Only forwards the error to the app's callback; no state on this wrapper changes
				// on a failed load.
				super.onAdFailedToLoad(loadAdError);
				if (adLoadCallback != null) {
					adLoadCallback.onAdFailedToLoad(loadAdError);
				}
			}

			// Runs on the TaskExecutor thread: builds the ad's MediatorExtraData, fills it with
			// the winning credentials and the bid result from the response info, then runs the
			// load chain. It returns early if the held ad object was cleared in the meantime.
			private void handleLoadedAd(InterstitialAd interstitialAd) {
				if (adRef == null || adRef.get() == null) {
					return;
				}

				// Adapter class name of the mediated network that served the ad, falling back to
				// the AdMob SDK name.
				String adapterClassName = interstitialAd != null
						? interstitialAd.getResponseInfo().getMediationAdapterClassName()
						: AdSdk.ADMOB.getName();
				MediatorExtraData extraData =
						createAdData(adRef.get(), null, null);
				AdMobResponseUtils.applyWinningCredentials(interstitialAd.getResponseInfo(), extraData);
				AdMobResponseUtils.applyBiddingWin(interstitialAd, extraData, adapterClassName);
				runLoadChain(adRef.get().getAdMobInterstitialAd(), extraData, adapterClassName);
				// When checkAdapter returns false, the loader's callback becomes the adapter and
				// is told the ad loaded, with the loader's view.
				if (!checkAdapter(loader, AdFormat.INTERSTITIAL)) {
					adapter = loader.getCallback();
					if (adapter != null) {
						adapter.onAdLoaded(loader.getAdView());
					}
				}
			}

			// Runs on the main thread after handleLoadedAd. The ad's current full-screen callback
			// must be read before attachCallbacks() overwrites it with fullScreenCallback, or the
			// app's own callback would be lost.
			private void handleLoadedAdOnMain(InterstitialAd interstitialAd) {
				notifyAdLoaded(interstitialAd);
				bindPaidListener(interstitialAd);
				contentCallback = interstitialAd.getFullScreenContentCallback();
				attachCallbacks();
			}

			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				super.onAdLoaded(interstitialAd);
				dismissedFlag.set(false);
				if (adRef.get() != null) {
					reset();
					adRef.get().setInterstitialAd(interstitialAd);
					// The extra-data work runs off the main thread; the completion lambda moves
					// back to the main thread, so the app's callback and the callback wiring run
					// there.
					TaskExecutor.getInstance().execute(
							new SafeTask(() -> {
								handleLoadedAd(interstitialAd);
							}),
							(result) -> {
								ClassAvailability.runOnMainThread(() -> {
									handleLoadedAdOnMain(interstitialAd);
								});
							}
					);
				} else {
					// With no held ad object, only the app's callback is told; no paid listener or
					// full-screen callback is attached.
					reset();
					notifyAdLoaded(interstitialAd);
				}
			}
		};
		fullScreenCallback = new FullScreenContentCallback() {
			@Override
			public void onAdClicked() {
				super.onAdClicked();
				if (adapter != null) {
					adapter.onAdClicked();
				}
				if (contentCallback != null) {
					contentCallback.onAdClicked();
				}
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				// Example: if the dismiss event arrives twice for one ad, the first call sets the
				// flag and the second returns here, so onAdClosed and the dispatcher run once.
				if (dismissedFlag.get()) {
					return;
				}
				dismissedFlag.set(true);
				super.onAdDismissedFullScreenContent();
				if (adapter != null) {
					adapter.onAdClosed();
				}
				// The dispatcher processes these lifecycle events, then calls dismissAfterLock,
				// which tells the saved callback on the main thread and detaches the ad.
				dispatcher.syncEventProcessing(
						new AdLifecycleEvent[]{
								AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
								AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
								AdLifecycleEvent.ON_AD_BLOCKED,
								AdLifecycleEvent.ON_AD_CLOSED},
						this::dismissAfterLock);
			}

			@Override
			public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
				super.onAdFailedToShowFullScreenContent(adError);
				if (contentCallback != null) {
					contentCallback.onAdFailedToShowFullScreenContent(adError);
				}
				// Takes this wrapper's callback off the ad and forgets the ad, so a failed show
				// leaves nothing attached; onCleared() then runs.
				if (adRef.get() != null) {
					InterstitialAd interstitialAd = adRef.get().getAdMobInterstitialAd();
					if (interstitialAd != null) {
						interstitialAd.setFullScreenContentCallback(null);
					}
				}
				if (adRef.get() != null) {
					adRef.get().setInterstitialAd(null);
				}
				onCleared();
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
				if (contentCallback != null) {
					contentCallback.onAdImpression();
				}
			}

			@Override
			public void onAdShowedFullScreenContent() {
				super.onAdShowedFullScreenContent();
				// The manager is marked stopped before the adapter and the saved callback hear of
				// the show.
				manager.markStopped();
				if (adapter != null && loader != null) {
					adapter.onAdShown(loader.getAdView());
				}
				if (contentCallback != null) {
					contentCallback.onAdShowedFullScreenContent();
					// onShown() runs only when a saved callback exists; the same holds for
					// onDismissed() below.
					onShown();
				}
			}

			private void notifyDismissed() {
				if (contentCallback != null) {
					contentCallback.onAdDismissedFullScreenContent();
					onDismissed();
				}
			}

			// Completion step handed to the dispatcher: it schedules notifyDismissed on the main
			// thread, then clears the ad's callback and drops the ad from the holder; it returns
			// Unit to fit the dispatcher's function type.
			private Unit dismissAfterLock() {
				ClassAvailability.runOnMainThread(this::notifyDismissed);
				if (adRef.get() != null) {
					InterstitialAd interstitialAd = adRef.get().getAdMobInterstitialAd();
					if (interstitialAd != null) {
						interstitialAd.setFullScreenContentCallback(null);
					}
				}
				if (adRef.get() != null) {
					adRef.get().setInterstitialAd(null);
				}
				return Unit.INSTANCE;
			}
		};
		this.adLoadCallback = (InterstitialAdLoadCallback) mediationParams.getAdListener();
		// Runs last, so every callback field above is already set when initialization reads them.
		initialize();
	}

	@Override
	public void setupListeners() {
	}

	/**
	 * Goes through fullScreenCallback, so a blocked ad is closed by the same once-only path as a
	 * normal close.
	 */
	private void dispatchDismiss() {
		fullScreenCallback.onAdDismissedFullScreenContent();
	}

	@Override
	public void attachCallbacks() {
		// fullScreenCallback is installed only when the held object, its interstitial and an
		// adapter all exist; otherwise the ad keeps its own callback.
		if (adRef.get() != null && adRef.get().getAdMobInterstitialAd() != null && adapter != null) {
			adRef.get().getAdMobInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
		}
	}

	public final void releasePaidHandle() {
		if (paidEventHandle != null) {
			paidEventHandle.release();
			paidEventHandle = null;
		}
	}

	@Override
	public void registerBlockingListener() {
		// Subscribes to ON_AD_BLOCKING_ON_DISPLAY; the event value is cast to Boolean, and each
		// such event leads to a dismiss whatever that value is.
		actions.add(
				new EventBusParams(
						AdLifecycleEvent.ON_AD_BLOCKING_ON_DISPLAY,
						(blocked) -> onBlockingChanged((Boolean) blocked)
				)
		);
	}

	public final Unit onBlockingChanged(boolean isBlocked) {
		// An exception while scheduling onto the main thread is logged and swallowed, so the
		// handler still returns Unit.
		try {
			ClassAvailability.runOnMainThread(this::dispatchDismiss);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return Unit.INSTANCE;
	}


	@Nullable
	@Override
	public Object getState() {
		return loadCallback;
	}

	@NonNull
	public MediatorExtraData createAdData(AHAdMobInterstitialAd ad, String style, Object state) {
		// Stores the interstitial's ad unit id in the inherited adUnitId field; when the
		// interstitial is null, the previous adUnitId is reused.
		InterstitialAd interstitial = ad.getAdMobInterstitialAd();
		if (interstitial != null) {
			adUnitId = interstitial.getAdUnitId();
		}
		return new MediatorExtraData(AdSdk.ADMOB, interstitial, AdFormat.INTERSTITIAL, adUnitId);
	}

	@Override
	public void release() {
		// The ad gets its saved callback back only when an adapter exists, the same condition
		// under which attachCallbacks replaced it.
		if (adRef.get() != null) {
			InterstitialAd interstitialAd = adRef.get().getAdMobInterstitialAd();
			if (interstitialAd != null) {
				if (adapter != null) {
					interstitialAd.setFullScreenContentCallback(contentCallback);
				}
			}
			adRef.get().releaseResources();
		}
		// All callbacks are dropped here, so this wrapper no longer forwards load or show events
		// after release() runs.
		contentCallback = null;
		loadCallback = null;
		fullScreenCallback = null;
		adLoadCallback = null;
		dismissedFlag.set(false);
		releasePaidHandle();
		super.release();
	}

	public final void notifyAdLoaded(@NonNull InterstitialAd interstitialAd) {
		if (adLoadCallback != null) {
			adLoadCallback.onAdLoaded(interstitialAd);
			// onLoaded() runs only when the app registered a load callback.
			onLoaded();
		}
	}
}
