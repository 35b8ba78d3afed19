package p.haeg.adnetwork;

import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter that fills an ad's params from its adapter and sends impression, sample and block
 * reports, holding them in a queue while requests are deferred.
 */
public class WebAdPresenter<T> extends AdViewController {
	public AdAdapter2 adData;

	public WebAdPresenter(
		AdParams adNtwParams, AdAdapter2 adData,
		@Nullable
		DataEnricher enricher,
		AdFormat adFormat,
		@Nullable
		Object adFormatTypeObject,
		EventBus eventBus,
		boolean shouldSendReport,
		boolean isNative,
		@Nullable
		JSONObject extraData
	) {
		super(adFormat, adFormatTypeObject, eventBus, shouldSendReport, isNative, true, extraData);
		this.adResponse = adNtwParams;
		this.adData = adData;
		this.responseInterceptor = enricher;
		// Starts true, so HTML counts as ready from construction; sendMessage does nothing here.
		this.htmlReady = new AtomicBoolean(true);
	}

	private void postInject(WeakReference<WebView> webViewWeakReference) {
		// Throws if the WebView has been collected between the caller's check and this call; the
		// post moves setup to the view's message queue.
		webViewWeakReference.get().post(() -> retryInject(webViewWeakReference));
	}

	private void retryInject(WeakReference<WebView> webViewInstance) {
		setupWebViewClient(webViewInstance);
	}

	@Override
	public void sendMessage(
		@Nullable
		WeakReference<WebView> webViewWeakReference,
		@Nullable
		String htmlCode,
		boolean isMockedLoad
	) {
	}

	@Override
	public void stop() {
	}

	/**
	 * Only on API 26 and later, since WebView.getWebViewClient is used; on older versions the view
	 * is left untouched.
	 */
	public final void setupWebViewClient(@NonNull WeakReference<WebView> webViewWeakReference) {
		WebView webView = webViewWeakReference.get();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && webViewWeakReference.get() != null) {
			hideBannerView();
			// Wraps the existing client so its onPageFinished still runs for real pages before the
			// blank page replaces them.
			webView.setWebViewClient(new WebViewClientWrapper(webView.getWebViewClient()) {
				@Override
				public void onPageFinished(
					WebView view,
					String url
				) {
					super.onPageFinished(view, url);
					// Any non-blank page triggers another blank load; only the blank page itself
					// shows the banner, which keeps this from looping.
					if (!"about:blank".equals(url)) {
						if (this.delegate != null) {
							this.delegate.onPageFinished(view, url);
						}
						loadBlankPage(webViewWeakReference, null);
					} else {
						showBannerIfNeeded();
					}

				}
			});
			// Starts the cycle: this first blank load reaches the about:blank branch above.
			loadBlankPage(webViewWeakReference, null);
		}
	}

	@Override
	public void bind(
		@NonNull
		String placementId,
		@NonNull
		AdAdapter2 adData,
		@Nullable
		NativeAdType callback,
		DataEnricher enricher
	) {
		setAdWrapper(adData);
		adResponse.setAdSdk(adData.getAdSdk());
		// Expects revenueJson set by the superclass before initialize runs.
		adResponse.setRevenueData(revenueJson);
		this.callback = callback;
		this.responseInterceptor = enricher;

		userConsumedListener = new EventBusParams<>(AdLifecycleEvent.APP_ON_USER_CONSUMED, this::onUserConsumed);
		// Registered on the global bus, not the constructor's eventBus, so it must be unregistered
		// elsewhere to avoid leaking this presenter.
		MibeFenInternal.INSTANCE.getEventBus().register(userConsumedListener);
	}

	public void onImpression() {
		adResponse.markImpressed();
	}

	/**
	 * Posts the ad params and submits the post-impression request, or queues it while requests are deferred
	 */
	public final void submitPostImpression(
		@NonNull
		T adObject
	) throws JSONException {
		if (eventBus != null) {
			eventBus.post(AdLifecycleEvent.ON_PARAMS_READY, adResponse);
		}

		PostImpressionRequest request = new PostImpressionRequest(adResponse, AdActivity2.class, (method, result, error) -> {
		});
		// While deferred, only the request is queued; ad data, the revenue flag and the revenue
		// report run only on the direct path.
		if (isDucEnabled()) {
			pendingTasks.add(request);
		} else {
			logImpression(adResponse);
			revenueReady.set(true);
			AdRequestManager.getInstance().submit(request);
			reportRevenue();
		}
	}

	public void release() {
		showBannerIfNeeded();
	}

	public final void fillAdResponse(
		@NonNull
		T ad
	) {
		// After start clears adData this becomes a no-op, leaving adResponse with its previous
		// values.
		if (adData == null) return;

		adResponse.setAdView(adData.getAdId(ad));

		adResponse.setInstanceId(adData.getInstanceId());
		adResponse.setAdUnitId(adData.getAdUnitId());
		adResponse.setFormatType(adData.getAdFormatType());
		adResponse.setMediationSdk(adData.getMediatorSdk());
		adResponse.setCreativeId(adData.getCreativeId());
		adResponse.setAdSdk(adData.getAdSdk());
		// Clears any earlier additional data so a reused presenter does not carry it over.
		adResponse.setAdditionalData(null);
	}


	@Override
	public boolean isAdBlockedForGam() {
		// Excluded only for GAM-mediated ads whose placement id is in the configured ignore list;
		// a missing configuration means not excluded.
		return adData != null &&
			adData.getMediatorSdk() == AdSdk.GAM &&
			MibeFenInternal.INSTANCE.getSdkConfiguration() != null &&
			adResponse != null &&
			MibeFenInternal.INSTANCE.getSdkConfiguration().getIgnoredPlacementIds().contains(adResponse.getPlacementId());
	}

	@Override
	public void attachWebView(
		@Nullable
		WeakReference<WebView> webViewWeakReference
	) {
		// Runs even when the WebView is already gone; only the reinjection is skipped.
		onPreRender();
		if (webViewWeakReference != null && webViewWeakReference.get() != null) {
			ClassAvailability.runOnMainThread(() -> postInject(webViewWeakReference));
		}
	}

	@Override
	public void start() {
		super.start();
		adData = null;
	}

	public final void sendSampleIfNeeded(
		@NonNull T ad,
		@Nullable JSONObject adJson
	) throws JSONException {
		if (adJson == null) {
			return;
		}
		// No sample for an absent response or an unsupported format, checked before asking the
		// sample handler.
		if (adResponse == null || !ClassAvailability.isSupportedFormat(adResponse.getAdFormat())) {
			return;
		}

		if (SampleAdDataHandler.getInstance().shouldSendSample(adResponse)) {
			sendAd(ad, adJson, null, false, true);
		}
	}

	public void handleAdResult(
		@NonNull T adObject,
		@Nullable JSONObject adJson
	) {
		try {
			// Set before filling the response, so it is true even if a JSONException below cuts
			// the rest short.
			firstLoad.set(true);
			fillAdResponse(adObject);
			if (!isAdBlockedForGam()) {
				submitPostImpression(adObject);
				sendSampleIfNeeded(adObject, adJson);
			}
			if (refreshOnLoad.get()) {
				// Stores the JSON only when refreshOnLoad is set; a null adJson is stored as is.
				adResponse.setContent(adJson);
			}
		} catch (
			JSONException ignored
		) {
		}
	}

	public final void enrichAndSend(boolean shouldSendReport, boolean isSample, AdParams adParams) {
		// The send happens in the enricher's callback, so it may run later and on another thread.
		responseInterceptor.enrich(adParams, enriched -> sendAdWithSample(adParams, shouldSendReport, isSample, enriched));
	}

	public void sendAd(
		@NonNull T ad,
		@NonNull JSONObject adJson,
		@Nullable BlockItem blockItem,
		boolean isTriggered,
		boolean isSample
	) throws JSONException {

		if (isAdBlockedForGam()) {
			return;
		}

		adResponse.setContent(adJson);

		// A copy keyed by the current impression id, so the block item and enrichment do not touch
		// the shared adResponse.
		AdParams adParams = new AdParams(adResponse, adResponse.getImpressionUuid());

		if (blockItem != null) {
			adParams.setBlockItem(blockItem);
		}

		if (responseInterceptor != null) {
			// isTriggered is passed where enrichAndSend names its parameter shouldSendReport; both
			// end up as the report's isTriggered flag.
			enrichAndSend(isTriggered, isSample, adParams);
		} else {
			submitReport(isTriggered, isSample, adParams);
		}
	}

	private void sendAdWithSample(AdParams adParams, boolean isTriggered, boolean isSample, AdParams enrichedParams) {
		try {
			adParams.setEnrichedData(enrichedParams.getEnrichedData());
			// The enriched params are submitted, not adParams; the setter only copies enrichment
			// back onto the original.
			submitReport(isTriggered, isSample, enrichedParams);
		} catch (
			Exception e
		) {
			// Errors here are logged and dropped, since this runs inside the enricher callback
			// where nothing can receive them.
			ErrorLogger.log(e);
		}
	}

	private void submitReport(boolean isTriggered, boolean isSample, AdParams adParams) throws JSONException {
		ReportRequest request = new ReportRequest(isTriggered, isSample, false, adParams, AdActivity2.class, (method, result, code) -> {
			// Samples are saved only once the request completes, whatever its result.
			if (isSample) {
				SampleAdDataHandler.getInstance().saveOrUpdateSample(adParams);
			}
		});

		if (isDucEnabled()) {
			pendingTasks.add(request);
		} else {
			AdRequestManager.getInstance().submit(request);
		}
	}

}
