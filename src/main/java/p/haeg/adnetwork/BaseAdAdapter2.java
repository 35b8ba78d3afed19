/*
 * Base for adapters that verify a loaded ad and report blocks. Construction builds an
 * AdSessionController driven by the inner adEventHandler, plus an AdViewController; for
 * full-screen formats it also registers duration and click-threshold listeners on the event bus.
 * Subclasses implement loadAd to set adData, and loadAdWithPlacement then binds the tracker and
 * attaches adData's extractor to the verifier. Block outcomes move through the two block flags and
 * the events bridge. destroy releases the verifier, tracker and ad data, unregisters the listeners
 * and resets the flags.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

public abstract class BaseAdAdapter2 extends AdNetworkAdapter2 {

	public AdViewController adTracker;
	public AdAdapter2 adData;
	public EventBusParams<Long> durationLimitListener;
	public EventBusParams<ClickThresholdData.ClickThresholdItem> clickThresholdListener;
	public final AdFormat adFormat;
	/**
	 * Set by onAdBlocked and cleared by destroy; the verifier reads it through
	 * adEventHandler.isBlocked.
	 */
	public boolean isBlocked = false;
	/**
	 * Set whenever onAdBlockedWithReasons runs, even with no events bridge; the verifier reads it
	 * as isReported.
	 */
	public boolean isBlockedWithReasons = false;
	public final AdSessionController adVerifier;
	/**
	 * Callback handed to adVerifier. It reads and writes this adapter's fields, so it depends on
	 * adData and getParams being set at the time the verifier calls it.
	 */
	public final AdEventHandler adEventHandler = new AdEventHandler() {

		@Override
		public boolean isBlocked() {
			return BaseAdAdapter2.this.isBlocked;
		}

		@Override
		public boolean isReported() {
			return BaseAdAdapter2.this.isBlockedWithReasons;
		}

		@Override
		public void onFinish() {
			onStop2();
		}

		@Override
		public void onStart() {
			// The loaded flag makes this path run once: a second onStart returns before scheduling
			// another scan or posting the event again.
			if (getLoadedFlag().get()) {
				return;
			}
			getLoadedFlag().set(true);
			// The markup scan runs on the executor while ON_AD_TYPE_EXTRACTED is posted at once,
			// so listeners may receive the event before resolveAdType has finished.
			TaskExecutor.getInstance().execute(new SafeTask(() -> resolveAdType()));
			getEventBus().post(AdLifecycleEvent.ON_AD_TYPE_EXTRACTED, adData.getState());
		}

		@Override
		public void onAdBlocked(@NonNull WeakReference<WebView> webView,
								@NonNull Set<AdBlockReason> reasons,
								@Nullable String displayName,
								@Nullable String version) {
			// adTracker is null after destroy, hence the check.
			if (adTracker != null) {
				adTracker.onPreRender();
			}
			isBlocked = true;
			// Calls the adapter-level onStart, not the handler method of the same name.
			BaseAdAdapter2.this.onStart();
			getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, reasons.toArray(new AdBlockReason[reasons.size()]));
			// Forwards with an empty set of local usage reports, so a plain block reaches the
			// bridge with only the given reasons and the WebView's ad id.
			onAdBlockedWithReasons(
					webView,
					reasons,
					new HashSet<>(),
					displayName,
					version
			);
		}

		@Override
		public void onAdBlockedWithReasons(@NonNull WeakReference<WebView> webView,
										   @NonNull Set<AdBlockReason> blockReasons,
										   @NonNull Set<AdBlockReason> localUsageReports,
										   @Nullable String displayName,
										   @Nullable String version) {

			isBlockedWithReasons = true;
			// With no events bridge nothing is sent, but isBlockedWithReasons has already been
			// set.
			if (getParams().getEventsBridge() != null) {
				getParams().getEventsBridge().onAdBlocked(
						getParams().getMediatorExtraData().getAdObject(),
						adFormat,
						adData.getAdSdk(),
						adData.getAdId(webView.get()),
						adData.getAdUnitId(),
						getParams().getPublisherEventsBridge(),
						blockReasons,
						localUsageReports,
						displayName,
						version
				);
			}
		}

		// Matches the ad markup against the manager's pattern and asks isBlockedBy about the hits.
		// Success is reported only when the ad is not blocked. An exception in the scan is logged
		// and treated as not blocked, so the success report still goes out.
		private void resolveAdType() {
			boolean blocked = false;
			try {
				Set<String> payloads = WebUtils.findMatches(adData.getAdMarkup(), AdapterManager.getDefaultInstance().getSplPattern());
				blocked = isBlockedBy(payloads);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			if (!blocked) {
				// adData is tested here because destroy sets it to null and this method runs later
				// on the executor.
				if (getParams().getEventsBridge() != null && adData != null) {
					getParams().getEventsBridge().onAdLoadSuccess(
							getParams().getMediatorExtraData().getAdObject(),
							adFormat,
							adData.getAdSdk(),
							adData.getAdUnitId(),
							getParams().getPublisherEventsBridge()
					);
				}
			}
		}

	};

	public BaseAdAdapter2(@NonNull AdNetworkParams params, @NonNull RewardedAdData features, boolean adapterActive) {
		this(params, features, adapterActive, true);
	}

	public BaseAdAdapter2(@NonNull AdNetworkParams params, @NonNull RewardedAdData features, boolean adapterActive, boolean withAdBridgeListener) {
		super(params, features);
		// adFormat must be set before initLimitListeners, since both listener setups test
		// isFullScreenFormat on it.
		this.adFormat = features.getParams().getPresentationAdFormat();
		initLimitListeners();
		// The verifier gets the view data from the params' holder when one is set, otherwise null.
		adVerifier = new AdSessionController(adEventHandler,
				adFormat,
				params.getMediatorExtraData().getAdObject(),
				params.getAdViewHolder() != null ? params.getAdViewHolder().getAdViewData() : null,
				null,
				adapterActive);
		this.adTracker = new AdViewController(adFormat,
				params.getMediatorExtraData().getAdObject(),
				getEventBus(),
				params.hasEventsBridgeView(),
				getFeatures().hasCreator(),
				withAdBridgeListener,
				params.getMediatorExtraData().getJsonData());
	}

	@Override
	public AdResult getAdResult() {
		return adVerifier.getAdResult();
	}

	@Override
	public AdSdk getAdSdk() {
		// Returns AdSdk.NONE before loadAd sets adData and after destroy clears it.
		if (adData != null) {
			return adData.getAdSdk();
		}
		return AdSdk.NONE;
	}

	@Override
	public void onStop() {
		// onStop and onAdPaused both refresh the verifier; onAdResumed restarts it.
		adVerifier.onAdRefresh();
	}

	public void onAdDisplayed() {
		if (adTracker != null) {
			adTracker.reinitDucFlag();
		}
	}

	public abstract void loadAd(Object adObject, MediatorExtraData adInfo2);

	@Override
	public VerificationStatus getVerificationStatus() {
		return VerificationStatus.DO_NOT_WAIT;
	}

	public final void initLimitListeners() {
		initDurationListener();
		initClickThresholdListener();
	}

	public final void initClickThresholdListener() {
		// Only full-screen formats get this listener; for other formats the field stays null.
		if (adFormat.isFullScreenFormat()) {
			clickThresholdListener = new EventBusParams<>(AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, data -> onClickThresholdReached(data));
			getEventBus().register(clickThresholdListener);
		}
	}

	public final void initDurationListener() {
		if (adFormat.isFullScreenFormat()) {
			durationLimitListener = new EventBusParams<>(AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, data -> onDurationLimitReached(data));
			getEventBus().register(durationLimitListener);
		}
	}

	@Override
	public void onAdActivityDisplayed(@Nullable Activity activity) {
		adData.onActivityResumed(activity);
		super.onAdActivityDisplayed(activity);
	}

	/**
	 * loadAd must assign adData first, because loadAdWithType dereferences adData as well as
	 * adTracker.
	 */
	public void loadAdWithPlacement(Object adView, @NonNull MediatorExtraData adInfo, @Nullable NativeAdType adType, DataEnricher enricher) {
		loadAd(adView, adInfo);
		loadAdWithType(adInfo.getPlacementId(), adType, enricher);
	}

	@Override
	public void onAdResumed() {
		adVerifier.onAdStart();
	}

	@Override
	public void onAdPaused() {
		adVerifier.onAdRefresh();
	}

	@Override
	public void onAdViewCreated(@Nullable Object adNetworkView) {
		notifyAdView(adNetworkView);
	}

	@Override
	public void onAdPrepare() {
	}

	@Override
	public void release() {
		destroy();
	}

	/**
	 * Reports with a null ad object for getAdId, an empty local-report set and null display name
	 * and version, unlike the WebView path in onAdBlockedWithReasons.
	 */
	public final void notifyBlocked(Set<AdBlockReason> blockReasons) {
		if (getParams().getEventsBridge() != null) {
			getParams().getEventsBridge().onAdBlocked(
					getParams().getMediatorExtraData().getAdObject(),
					adFormat,
					adData.getAdSdk(),
					adData.getAdId(null),
					adData.getAdUnitId(),
					getParams().getPublisherEventsBridge(),
					blockReasons,
					new HashSet<>(),
					null,
					null
			);
		}
	}

	/**
	 * Needs adTracker and adData to be non-null, so it cannot follow destroy.
	 */
	public final void loadAdWithType(@NonNull String placementId, @Nullable NativeAdType adType, DataEnricher enricher) {
		adTracker.bind(placementId, adData, adType, enricher);
		adVerifier.attachAdView(adData.getExtractor(), adTracker);
	}

	@Override
	public void destroy() {
		if (adVerifier != null) {
			adVerifier.releaseResources();
		}
		if (adTracker != null) {
			adTracker.start();
			adTracker = null;
		}
		if (adData != null) {
			adData.release();
			adData = null;
		}

		// Both listener fields are unregistered and nulled here, whether or not they were
		// registered for this format.
		getEventBus().unregister(durationLimitListener);
		durationLimitListener = null;
		getEventBus().unregister(clickThresholdListener);
		clickThresholdListener = null;
		isBlocked = false;
		isBlockedWithReasons = false;

		super.destroy();
	}

	/**
	 * Blocking needs a non-empty match set, an adData reporting active and a verifier; every other
	 * case yields false. For example, an empty set returns false without consulting the verifier.
	 */
	public boolean isBlockedBy(@NonNull Set<String> payloads) {
		if (!payloads.isEmpty() && adData != null) {
			if (adData.isActive()) {
				if (adVerifier != null) {
					return adVerifier.onAdValidate(payloads);
				}
			}
		}
		return false;
	}

	/**
	 * Both limit handlers take the same steps. They refresh the verifier, record the cause, post
	 * ON_AD_BLOCKED with a single reason, and report that same reason through notifyBlocked.
	 */
	public Unit onDurationLimitReached(Long duration) {
		adVerifier.onAdRefresh();
		adVerifier.onTimeout(duration);
		getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
		Set<AdBlockReason> blockReasons = new HashSet<>();
		blockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
		notifyBlocked(blockReasons);
		return Unit.INSTANCE;
	}

	public Unit onClickThresholdReached(@Nullable ClickThresholdData.ClickThresholdItem item) {
		adVerifier.onAdRefresh();
		adVerifier.onClickThreshold(item);
		getEventBus().post(AdLifecycleEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD});
		Set<AdBlockReason> blockReasons = new HashSet<>();
		blockReasons.add(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD);
		notifyBlocked(blockReasons);
		return Unit.INSTANCE;
	}

}
