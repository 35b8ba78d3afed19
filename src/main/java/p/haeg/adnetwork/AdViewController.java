/*
 * Tracks one ad shown in a WebView and reports its data through an event bus and a request queue.
 * bind creates the AdParams record. sendMessage, called on page events, fills that record and
 * posts it. JavaScript lookups on the WebView fill in the tag, HTML and URL asynchronously;
 * continuations that arrive while a lookup is running wait in lists until it answers. The load
 * paths build report requests, which wait in pendingTasks while duc is on or the payload has not
 * arrived. setCallback, onUserConsumed and start submit them later. Revenue from the bus is
 * reported once params have been sent, and start drops every reference and listener.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;
import com.mibefen.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-ad state in atomic flags and synchronized lists, because callbacks arrive from
 * JavaScript results, bus events and executor tasks rather than from one thread.
 */
public class AdViewController implements WebViewAdSession {
    public final long defaultDelay = 150L;

    /**
     * Set by the first sendMessage so requestParams runs once per cycle; start clears it again.
     */
    public final AtomicBoolean firstLoad = new AtomicBoolean(false);
    public final AtomicBoolean loadStarted = new AtomicBoolean(false);
    /**
     * Set by trackImpressions; while it is set, attachWebView skips stopping the view. resume and
     * start clear it.
     */
    public final AtomicBoolean renderRequested = new AtomicBoolean(false);
    /**
     * Makes stopAdView do its stop work once; later calls only run the finisher until resume
     * clears the flag.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Despite its name, this guards the window.getHtml() lookup started by fetchTag; callers
     * arriving meanwhile wait in htmlCallbacks.
     */
    public final AtomicBoolean tagRequested = new AtomicBoolean(false);
    /**
     * Guards the window.getTag() lookup started by fetchTagThen; callers arriving meanwhile wait
     * in tagCallbacks.
     */
    public final AtomicBoolean tagPending = new AtomicBoolean(false);
    /**
     * Set by sendAdParams after params and the save event are posted; until then
     * onRevenueExtracted only stores the JSON.
     */
    public final AtomicBoolean revenueReady = new AtomicBoolean(false);
    /**
     * Continuations waiting on the tag lookup; handleTagResponse runs them in order and then
     * clears the list.
     */
    public SynchronizedList<SafeTask> tagCallbacks = new SynchronizedList<>();
    public SynchronizedList<SafeTask> htmlCallbacks = new SynchronizedList<>();

    public final AdFormat adFormat;
    /**
     * Boxed from the constructor's primitive argument and final, so it is never null when
     * hideBannerView unboxes it.
     */
    public final Boolean isBannerAutoRefresh;
    /**
     * Chooses sendMessage's branch: prefetch runs both lookups before trying to send, otherwise
     * the send is tried at once.
     */
    public final boolean prefetch;
    /**
     * When set, a non-prefetch sendMessage also schedules preloadAd to warm the tag and HTML
     * values.
     */
    public final AtomicBoolean refreshOnLoad;

    /**
     * Read only for its hash code in the debug impression log; start sets it to null.
     */
    public Object adViewObject;
    public AdAdapter2 adWrapper;
    public AdParams adResponse;
    public EventBus eventBus;

    public NativeAdType callback;

    /**
     * Report and impression requests held back by queueReportRequest and sendSaveEvent;
     * flushPendingTasks submits them in list order.
     */
    public SynchronizedList<BaseAdWrapper> pendingTasks = new SynchronizedList<>();
    /**
     * Set by the user-consumed event; once true, isDucEnabled returns false and held requests can
     * go out.
     */
    public AtomicBoolean consumed = new AtomicBoolean(false);
    /**
     * Loaded from the block-list config key "duc"; initDucFlag replaces the object instead of
     * setting it, so code holding the old instance keeps the old value.
     */
    public AtomicBoolean ducEnabled;
    public StopListener listener;

    /**
     * Set by setCallback when the payload arrives; queueReportRequest holds requests until then
     * unless loadThanks is set.
     */
    public AtomicBoolean htmlReady;

    public EventBusParams<Object> userConsumedListener;
    /**
     * When present, the timeout, click-threshold and load paths pass AdParams through enrich and
     * continue inside its callback with the result.
     */
    public DataEnricher responseInterceptor;

    /**
     * Set to null once unregistered, so unregisterRevenueListener and reportRevenue do nothing on
     * later calls.
     */
    public EventBusParams<JSONObject> revenueListener = null;
    public EventBusParams<RevenueTracker.HighCpmIncidentInfo> highCpmListener = null;
    /**
     * Latest revenue JSON; it may arrive before or after params are sent, and fillAdParams and
     * onRevenueExtracted both copy it into adResponse.
     */
    public JSONObject revenueJson = null;

    /**
     * Registers the revenue and high-CPM listeners on the given bus right away; start unregisters
     * them and drops the bus.
     */
    public AdViewController(@NonNull AdFormat adFormat, @Nullable Object adViewObject, @NonNull EventBus eventBus, boolean prefetch, boolean refreshOnLoad, boolean isBannerAutoRefresh, @Nullable JSONObject revenueJson) {
        this.adFormat = adFormat;
        this.adViewObject = adViewObject;
        this.eventBus = eventBus;
        this.prefetch = prefetch;
        this.refreshOnLoad = new AtomicBoolean(refreshOnLoad);
        this.htmlReady = new AtomicBoolean(false);
        this.isBannerAutoRefresh = isBannerAutoRefresh;
        this.revenueJson = revenueJson;
        initDucFlag();
        revenueListener = new EventBusParams<>(AdLifecycleEvent.ON_REVENUE_EXTRACTED, this::onRevenueExtracted);
        highCpmListener = new EventBusParams<>(AdLifecycleEvent.ON_HIGH_CPM_INCIDENT, this::onHighCpmEvent);
        this.eventBus.register(revenueListener);
        this.eventBus.register(highCpmListener);
    }

    public void initDucFlag() {
        ducEnabled = new AtomicBoolean(AHConfig.INSTANCE.getBlockListHolder().getBoolean("duc"));
    }

    public void onPreRender() {
        // Hook for subclasses; does nothing by default.
    }

    public void reinitDucFlag() {
        initDucFlag();
    }

    /**
     * Submits every held request in list order, then empties the list; callers decide whether duc
     * and the payload allow it.
     */
    public void flushPendingTasks() {
        pendingTasks.size();
        for (int i = 0; i < pendingTasks.size(); i++) {
            AdRequestManager.getInstance().submit(pendingTasks.get(i));
        }
        pendingTasks.clear();
    }

    /**
     * Needs both adResponse and revenueJson. The ad SDK picks the error code for the report; any
     * other SDK returns without reporting and leaves the listener registered. After one report the
     * revenue listener is removed, so revenue is reported at most once per registration.
     */
    public void reportRevenue() {
        if (adResponse != null && revenueJson != null) {
            ErrorCode event;
            switch (adResponse.getAdSdk()) {
                case LEVELPLAY:
                    event = ErrorCode.LP_REV_DATA;
                    break;
                case ADMOB:
                case GAM:
                    event = ErrorCode.GAM_REV_DATA;
                    break;
                case MAX:
                    event = ErrorCode.MAX_REV_DATA;
                    break;
                default:
                    return;
            }
            ErrorReporter.report(event, revenueJson.toString(),  adResponse);
            unregisterRevenueListener();
        }
    }

    /**
     * Always stores the JSON first. Example: revenue arrives before params. The JSON is stored and
     * the method returns. Later sendAdParams sets revenueReady and calls reportRevenue, which
     * sends the stored JSON. Returns Unit because the bus invokes it as a Kotlin function.
     */
    public Unit onRevenueExtracted(JSONObject json) {
        try {
            revenueJson = json;
            if (adResponse == null || !revenueReady.get()) {
                return Unit.INSTANCE;
            }
            adResponse.setRevenueData(json);
            reportRevenue();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return Unit.INSTANCE;
    }

    public void showBannerIfNeeded() {
        // Only banners are re-shown, and not while the session flag is set.
        if (adFormat != AdFormat.BANNER || MibeFenInternal.INSTANCE.isSessionFlag()) {
            return;
        }
        ClassAvailability.runAsync(this::showWebView);
    }

    /**
     * Runs the subclass hook before hiding an auto-refreshing banner.
     */
    public void resetAndStart() {
        onPreRender();
        hideBannerView();
    }

    public final void unregisterRevenueListener() {
        if (eventBus == null || revenueListener == null)
            return;
        eventBus.unregister(revenueListener);
        revenueListener = null;
    }

    public final void clearHighCpmListener() {
        if (eventBus == null || highCpmListener == null) return;
        eventBus.unregister(highCpmListener);
        highCpmListener = null;
    }

    /**
     * True only while the config flag is on and the user-consumed event has not arrived.
     */
    public boolean isDucEnabled() {
        return ducEnabled.get() && !consumed.get();
    }

    /**
     * True only when the wrapper's SDK matches, the SDK configuration exists, adResponse exists
     * and its creative id is in the configured blocked set; load and param paths stop early when
     * it holds.
     */
    public boolean isAdBlockedForGam() {
        return adWrapper != null && adWrapper.getAdSdk() == AdSdk.GAM
                && MibeFenInternal.INSTANCE.getSdkConfiguration() != null
                && adResponse != null
                && MibeFenInternal.INSTANCE.getSdkConfiguration().getBlockedIds().contains(adResponse.getCreativeId());
    }

    public AdParams getAdResponse() {
        return adResponse;
    }

    /**
     * Must run before most other methods, because it creates adResponse. The user-consumed
     * listener goes on the global bus, not the constructor's bus, and start removes it from there.
     */
    public void bind(@NonNull String uniqueWrapperId, @NonNull AdAdapter2 wrapper, @Nullable NativeAdType adCallback, DataEnricher interceptor) {
        setAdWrapper(wrapper);
        adResponse = new AdParams(uniqueWrapperId, wrapper.getMediatorSdk());
        adResponse.setAdFormat(adFormat);
        adResponse.setAdSdk(wrapper.getAdSdk());
        callback = adCallback;
        responseInterceptor = interceptor;
        userConsumedListener = new EventBusParams<>(AdLifecycleEvent.APP_ON_USER_CONSUMED, this::onUserConsumed);
        MibeFenInternal.INSTANCE.getEventBus().register(userConsumedListener);
        if (MibeFenInternal.INSTANCE.isSessionFlag()) {
            hideBannerView();
        }
    }

    public void hideBannerView() {
        // Only auto-refreshing banners are hidden; showBannerIfNeeded makes them visible again
        // after a finished load.
        if (adFormat == AdFormat.BANNER && isBannerAutoRefresh) {
            ClassAvailability.runAsync(this::hideWebView);
        }
    }

    private void hideWebView() {
        if (adWrapper != null && adWrapper.getViewGroup() != null) {
            adWrapper.getViewGroup().setVisibility(View.INVISIBLE);
        }
    }

    private void showWebView() {
        // Only changes INVISIBLE to VISIBLE, so a view that is GONE stays GONE.
        if (adWrapper != null && adWrapper.getViewGroup() != null
                && adWrapper.getViewGroup().getVisibility() == View.INVISIBLE) {
            adWrapper.getViewGroup().setVisibility(View.VISIBLE);
        }
    }

    // Replaces the creative with an empty page.
    public void loadBlankPage(WeakReference<WebView> webViewRef, SafeTask finishTask) {
        // Minimal page with an empty body and a script defining a function that returns null.
        String script = "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>";
        String site = "about:blank";
        WebView webView = webViewRef.get();
        webView.loadDataWithBaseURL(site, script, "text/html", "UTF-8", null);
        // The finisher is queued right after the load is issued, without waiting for the blank
        // page to finish loading.
        TaskExecutor.getInstance().execute(finishTask);
    }

    /**
     * Copies the wrapper's identifiers, the callback type and any revenue received so far into
     * adResponse; it reads adWrapper whenever adResponse is set.
     */
    public final void fillAdParams() {
        if (adResponse == null) return;
        adResponse.setInstanceId(adWrapper.getInstanceId());
        adResponse.setAdUnitId(adWrapper.getAdUnitId());
        adResponse.setFormatType(callback);
        adResponse.setAdFormat(adFormat);
        adResponse.setAdFormat(adFormat);
        adResponse.setAdSdk(adWrapper.getAdSdk());
        adResponse.setCreativeId(adWrapper.getCreativeId());
        adResponse.setMediationSdk(adWrapper.getMediatorSdk());
        adResponse.setRevenueData(revenueJson);

    }

    private void onReferenceReady(WeakReference<WebView> webViewRef) {
        sendParamsIfReady(webViewRef);
    }

    /**
     * Starts the HTML and tag lookups with empty continuations, only so their values land in
     * adResponse.
     */
    private void preloadAd(WeakReference<WebView> webViewRef) {
        fetchTag(webViewRef, new SafeTask(() -> {
        }));
        fetchTagThen(webViewRef, new SafeTask(() -> {
        }));
    }

    /**
     * Order matters here. Params and the save event are posted first, then revenueReady is set,
     * then reportRevenue runs, so revenue is attached only after params exist. A JSONException
     * leaves revenueReady false.
     */
    private void sendAdParams(WeakReference<WebView> webView) {
        if (webView == null || webView.get() == null)
            return;

        if (adWrapper == null)
            return;

        adResponse.setAdView(adWrapper.getAdId(webView.get()));

        try {
            eventBus.post(AdLifecycleEvent.ON_PARAMS_READY, adResponse);
            sendSaveEvent(adResponse);
            revenueReady.set(true);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        reportRevenue();
    }

    /**
     * Sends on the task executor rather than inline; it needs a live WebView and a bound
     * adResponse.
     */
    public final void scheduleParamsSend(@Nullable WeakReference<WebView> webViewRef) {
        if (webViewRef == null || webViewRef.get() == null || adResponse == null)
            return;

        TaskExecutor.getInstance().execute(new SafeTask(() -> sendAdParams(webViewRef)));
    }

    public final void requestParams(@Nullable WeakReference<WebView> webViewRef) {
        // Fills adResponse before the blocked check, because that check reads the creative id
        // copied here.
        fillAdParams();

        if (isAdBlockedForGam())
            return;

        scheduleParamsSend(webViewRef);
    }

    /**
     * Goes on only when the WebView is alive, the wrapper's isAdAllowed returns false, the wrapper
     * is active and the format is supported. The sample check then runs on the task executor.
     */
    public final void sendParamsIfReady(@Nullable WeakReference<WebView> webViewRef) {
        if (webViewRef == null || webViewRef.get() == null || adResponse == null || adWrapper == null)
            return;

        if (adWrapper.isAdAllowed(adResponse))
            return;

        if (!adWrapper.isActive())
            return;
        if (!ClassAvailability.isSupportedFormat(adFormat)) {
            return;
        }
        TaskExecutor.getInstance().execute(new SafeTask(() -> trySendSample(webViewRef)));
    }

    /**
     * Runs trackClicks with no block items, loadThanks false, fromSocket true and no continuation,
     * so the load ends in dispatchLoad's socket branch.
     */
    private void trySendSample(WeakReference<WebView> webViewRef) {
        if (SampleAdDataHandler.getInstance().shouldSendSample(adResponse)) {
            trackClicks(webViewRef, new ArrayList<>(), false, true, null);
        }
    }

    /**
     * Shortcuts in order: a tag already on adResponse, a tag supplied by the wrapper, then a
     * missing view or wrapper. Each runs the continuation at once, and only the last case leaves
     * the tag empty.
     */
    public final void fetchTagThen(@Nullable WeakReference<WebView> webViewRef, @NonNull SafeTask continuation) {
        if (adResponse == null || !TextUtils.isEmpty(adResponse.getTag())) {
            TaskExecutor.getInstance().execute(continuation);
            return;
        }
        String tagField = adWrapper != null ? adWrapper.getTag() : "";
        if (!TextUtils.isEmpty(tagField)) {
            adResponse.setTag(tagField);
            TaskExecutor.getInstance().execute(continuation);
            return;
        }
        if (webViewRef == null || webViewRef.get() == null || adWrapper == null) {
            TaskExecutor.getInstance().execute(continuation);
            return;
        }
        // A lookup is already running; the continuation runs when it completes.
        if (tagPending.get()) {
            tagCallbacks.add(continuation);
            return;
        }
        // Set before the async JavaScript call, so a second caller arriving meanwhile queues
        // instead of starting another lookup.
        tagPending.set(true);
        ClassAvailability.runAsync(() -> evaluateTag(webViewRef, continuation));
    }

    private void evaluateTag(WeakReference<WebView> webViewRef, SafeTask continuation) {
        // evaluateJavascript returns the script's value encoded as JSON text, which
        // handleTagResponse parses.
        webViewRef.get().evaluateJavascript("window.getTag();", new JsCallback<String>(result -> handleTagResponse(continuation, result)));
    }

    /**
     * ltag is stored unless it is the literal "null"; when the key is missing, optString gives an
     * empty string, which is stored. The tag is stored only when it is non-empty and not "null". A
     * parse error is logged, and the waiters still run.
     */
    private void handleTagResponse(SafeTask continuation, String result) {
        try {
            if (adResponse != null && !WebUtils.isEmptyJson(result)) {
                JSONObject json = new JSONObject(result);
                String loadTag = json.optString("ltag");
                if (!loadTag.equalsIgnoreCase("null")) {
                    adResponse.setLoadTag(loadTag);
                }
                String tag = json.optString("tag", "");
                if (!TextUtils.isEmpty(tag) && (!tag.equalsIgnoreCase("null"))) {
                    adResponse.setTag(tag);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        // Appends this continuation so it runs last, after the waiters that queued during the
        // lookup; then the list is cleared and the flag is released for the next lookup.
        tagCallbacks.add(continuation);
        for (int i = 0; i < tagCallbacks.size(); i++) {
            TaskExecutor.getInstance().execute(tagCallbacks.get(i));
        }
        tagCallbacks.clear();
        tagPending.set(false);
    }

    /**
     * Unlike the tag and HTML lookups, this one has no in-flight flag, so concurrent callers each
     * evaluate the script; it reads adResponse's URL, so bind must have run.
     */
    public final void fetchUrl(@Nullable WeakReference<WebView> webViewRef, @NonNull SafeTask continuation) {
        if (webViewRef == null || webViewRef.get() == null || !TextUtils.isEmpty(adResponse.getUrl())) {
            TaskExecutor.getInstance().execute(continuation);
            return;
        }
        ClassAvailability.runAsync(() -> evaluateUrl(webViewRef, continuation));
    }

    private void evaluateUrl(WeakReference<WebView> webViewRef, SafeTask continuation) {
        webViewRef.get().evaluateJavascript("window.location.href", new JsCallback<String>(result -> handleUrlResult(continuation, webViewRef, result)));
    }

    /**
     * A non-empty script result is stored as returned, still JSON-encoded; an empty one falls back
     * to the WebView's current URL.
     */
    private void handleUrlResult(SafeTask continuation, WeakReference<WebView> webViewRef, String result) {
        if (adResponse == null) {
            TaskExecutor.getInstance().execute(continuation);
            return;
        }
        if (!TextUtils.isEmpty(result)) {
            adResponse.setUrl(result);
        } else {
            adResponse.setUrl(webViewRef.get().getUrl());
        }
        TaskExecutor.getInstance().execute(continuation);
    }

    /**
     * Skips the lookup when HTML is already known or the view or wrapper is gone. The wrapper's
     * own HTML is used only when no lookup is running, and the JavaScript is the fallback.
     */
    public final void fetchTag(@Nullable WeakReference<WebView> webViewRef, @NonNull SafeTask continuation) {
        if (adResponse == null || !TextUtils.isEmpty(adResponse.getHtml()) || webViewRef == null || webViewRef.get() == null || adWrapper == null) {
            TaskExecutor.getInstance().execute(continuation);
            return;
        }
        // A lookup is already running; the continuation runs when it completes.
        if (tagRequested.get()) {
            htmlCallbacks.add(continuation);
            return;
        }
        String html = adWrapper.getHtml();
        if (!TextUtils.isEmpty(html)) {
            adResponse.setHtml(html);
            TaskExecutor.getInstance().execute(continuation);
            return;
        }
        tagRequested.set(true);
        ClassAvailability.runAsync(() -> evaluateHtml(webViewRef, continuation));
    }

    private void evaluateHtml(WeakReference<WebView> webViewRef, SafeTask continuation) {
        webViewRef.get().evaluateJavascript("window.getHtml();", new JsCallback<String>(result -> handleHtmlResult(continuation, result)));
    }

    /**
     * Stores the html field unless it is the literal "null", then runs the waiting continuations,
     * this one last, and clears tagRequested so the next fetchTag can look up again.
     */
    private void handleHtmlResult(SafeTask continuation, String result) {
        try {
            if (!WebUtils.isEmptyJson(result)) {
                JSONObject json = new JSONObject(result);
                String html = json.optString("html");
                if (adResponse != null && !html.equalsIgnoreCase("null")) {
                    adResponse.setHtml(html);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        htmlCallbacks.add(continuation);
        for (int i = 0; i < htmlCallbacks.size(); i++) {
            TaskExecutor.getInstance().execute(htmlCallbacks.get(i));
        }
        htmlCallbacks.clear();
        tagRequested.set(false);
    }

    /**
     * Catches exceptions here, because this runs inside the interceptor's callback, where nothing
     * else would catch them.
     */
    private void sendTimeoutSafely(long timeout, AdParams adResponses) {
        try {
            sendTimeoutEvent(timeout, adResponses);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void sendTimeoutEvent(long timeout, AdParams adResponses) {
        AdTimeoutEvent adTimeoutEvent = new AdTimeoutEvent(timeout, adResponses);
        AdRequestManager.getInstance().submit(adTimeoutEvent);
    }

    private void sendClickThresholdSafely(ClickThresholdData.ClickThresholdItem clickThresholdItem, AdParams adResponses) {
        try {
            sendClickThresholdEvent(clickThresholdItem, adResponses);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void sendClickThresholdEvent(ClickThresholdData.ClickThresholdItem clickThresholdItem, AdParams adResponses) {
        ClickThresholdEvent adClickThresholdEvent = new ClickThresholdEvent(clickThresholdItem, adResponses);
        AdRequestManager.getInstance().submit(adClickThresholdEvent);
    }

    /**
     * The first call marks the view stopped and notifies the listener. Non-banners stop the
     * wrapper and finish at once. Banners with a live view get a blank page through clearWebView,
     * which runs the finisher after the load is issued.
     */
    public final void stopAdView(@Nullable WeakReference<WebView> webViewRef, @Nullable SafeTask finisher) {
        if (stopped.get()) {
            TaskExecutor.getInstance().execute(finisher);
            return;
        }
        stopped.set(true);
        if (listener != null) {
            listener.onStop();
        }
        if (adFormat != AdFormat.BANNER) {
            if (adWrapper != null) {
                adWrapper.onStop();
            }
            TaskExecutor.getInstance().execute(finisher);
            return;
        }
        if (webViewRef == null || webViewRef.get() == null) {
            TaskExecutor.getInstance().execute(finisher);
            return;
        }
        ClassAvailability.runAsync(() -> clearWebView(webViewRef, finisher));
    }

    public void setAdWrapper(@NonNull AdAdapter2 wrapper) {
        adWrapper = wrapper;
    }

    @Override
    public void setListener(@NonNull StopListener callback) {
        listener = callback;
    }

    @Override
    public void setCallback(@NonNull AdPayload2<String> adPayload) {
        // The payload is copied into adResponse, and htmlReady is set even when adResponse is
        // null, so held requests depend only on duc from here.
        if (adResponse != null) {
            adResponse.setPayload(adPayload.copy());
        }
        htmlReady.set(true);
        if (isDucEnabled()) {
            return;
        }
        flushPendingTasks();
    }

    @Override
    public void injectScript(@Nullable WeakReference<WebView> webViewRef, @NonNull String script) {
        // Stores the injected script as the tag, then tries the sample send with it.
        if (adResponse != null) {
            adResponse.setTag(script);
            sendParamsIfReady(webViewRef);
        }
    }

    @Override
    public void setTimeout(long timeout) {
        // With an interceptor, the event is built from the enriched params inside its callback;
        // without one, adResponse is sent as is.
        if (responseInterceptor != null) {
            responseInterceptor.enrich(adResponse, response -> sendTimeoutSafely(timeout, response));
        } else {
            sendTimeoutEvent(timeout, adResponse);
        }
    }

    @Override
    public void setClickThreshold(ClickThresholdData.ClickThresholdItem clickThresholdItem) {
        if (responseInterceptor != null) {
            responseInterceptor.enrich(adResponse, adResponses -> sendClickThresholdSafely(clickThresholdItem, adResponses));
        } else {
            sendClickThresholdEvent(clickThresholdItem, adResponse);
        }
    }

    @Override
    public void setCustomData(@Nullable String data) {
        // Stores the custom data as extra info, then submits a report request built from the whole
        // adResponse.
        if (adResponse == null) return;
        adResponse.setExtraInfo(data);
        GeoEdgeReportRequest event = new GeoEdgeReportRequest(adResponse);
        AdRequestManager.getInstance().submit(event);
    }

    @Override
    public void sendMessage(@Nullable WeakReference<WebView> webViewRef, @Nullable String urlData, boolean loaded) {
        // A non-empty URL replaces the stored one; this reads adResponse without a null check, so
        // bind must have run.
        if (!TextUtils.isEmpty(urlData)) {
            adResponse.setUrl(urlData);
        }

        // Params are requested only on the first message of a cycle, whether or not the page has
        // loaded.
        if (!firstLoad.get()) {
            firstLoad.set(true);

            requestParams(webViewRef);
        }

        if (!loaded) {
            return;
        }
        // In prefetch mode, the HTML lookup starts and the tag lookup runs onReferenceReady when
        // it completes, so the sample send sees both values.
        if (prefetch) {
            fetchTag(webViewRef, new SafeTask(() -> {
            }));
            fetchTagThen(webViewRef, new SafeTask(() -> onReferenceReady(webViewRef)));
            return;
        }
        sendParamsIfReady(webViewRef);
        if (refreshOnLoad.get()) {
            TaskExecutor.getInstance().execute(new SafeTask(() -> preloadAd(webViewRef)));
        }
    }

    public void setHeaderBiddingProperties(HeaderBiddingProperties headerBiddingProperties) {
        if (adResponse != null) {
            adResponse.setHeaderBidding(headerBiddingProperties);
        }
    }

    /**
     * Checks the reference again, because this runs later on the async path and the WebView may
     * have been collected by then.
     */
    private void clearWebView(WeakReference<WebView> webViewRef, SafeTask finisher) {
        if (webViewRef != null && webViewRef.get() != null) {
            loadBlankPage(webViewRef, finisher);
            return;
        }
        TaskExecutor.getInstance().execute(finisher);
    }

    /**
     * Socket loads use the given params directly, enriched first when an interceptor exists. Other
     * loads first fetch the page HTML, then continue in processAdLoad with that HTML copied in.
     */
    public final void dispatchLoad(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockItem> blockItems, boolean loadThanks, boolean fromSocket, AdParams adParams, @Nullable SafeTask finisher) {
        if (fromSocket) {
            if (responseInterceptor != null) {
                responseInterceptor.enrich(adParams, response -> loadAdWithParams(webViewRef, blockItems, loadThanks, fromSocket, finisher, response));
            } else {
                loadAdWithResponse(webViewRef, blockItems, loadThanks, fromSocket, adParams, finisher);
            }
        } else {
            final AdParams adParamsFinal = adParams;
            fetchTag(webViewRef, new SafeTask(() -> processAdLoad(adParamsFinal, webViewRef, blockItems, loadThanks, fromSocket, finisher)));
        }
    }

    private void dispatchCurrentLoad(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockItem> blockItems, boolean loadThanks, boolean fromSocket, @Nullable SafeTask finisher) {
        dispatchLoad(webViewRef, blockItems, loadThanks, fromSocket, adResponse, finisher);
    }

    private void loadAdWithParams(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockItem> blockItems, boolean loadThanks, boolean fromSocket, SafeTask finisher, AdParams adParams) {
        loadAdWithResponse(webViewRef, blockItems, loadThanks, fromSocket, adParams, finisher);
    }

    /**
     * Copies tag, load tag, HTML and URL from adParams into adResponse. Socket loads report
     * adResponse itself, while other loads report a copy carrying only the first block item. A
     * blocked ad or an empty block list returns without running the finisher.
     */
    public final void loadAdWithResponse(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockItem> blockItems, boolean loadThanks, boolean fromSocket, AdParams adParams, @Nullable SafeTask finisher) {
        if (isAdBlockedForGam()) {
            return;
        }

        if (webViewRef == null || webViewRef.get() == null || adWrapper == null || adResponse == null) {
            TaskExecutor.getInstance().execute(finisher);
            return;
        }

        adResponse.setAdView(adWrapper.getAdId(webViewRef.get()));
        adResponse.setTag(adParams.getTag());
        adResponse.setLoadTag(adParams.getLoadTag());
        adResponse.setHtml(adParams.getHtml());
        adResponse.setUrl(adParams.getUrl());

        try {
            if (fromSocket) {
                queueReportRequest(loadThanks, fromSocket, adResponse);
            } else {
                if (blockItems.isEmpty()) {
                    return;
                }
                AdParams adParamsCopy = new AdParams(adResponse, adResponse.getImpressionUuid());
                adParamsCopy.setBlockItem(blockItems.get(0));
                queueReportRequest(loadThanks, fromSocket, adParamsCopy);
            }
            TaskExecutor.getInstance().execute(finisher);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Marks the ad format as having a successful impression in the registry's map, keyed by the
     * AdFormat value, and in debug mode logs a summary with empty strings for missing fields.
     */
    public void logImpression(AdParams adParams) {
        Object adInstance;
        if (adParams != null) {
            adInstance = adParams.getAdFormat();
        } else {
            adInstance = null;
        }
        if (adInstance != null) {
            ((ConcurrentHashMap) AdUnitRegistry.INSTANCE.getRewardedAds()).put(adInstance, IntegrationStatus.SUCCESS_IMPRESSION);
        }
        if (MibeFenInternal.INSTANCE.isDebugMode()) {
            StringBuilder builder = new StringBuilder().append("New Ad Response Monitored - \n Impression UUID: ")
                    .append(adParams != null ? adParams.getImpressionUuid() : "").append("\n AdNetwork: ")
                    .append(adParams != null ? adParams.getAdNetwork() : "").append("\n AdFormat: ").append(adInstance == null ? "" : adInstance)
                    .append("\n AdUnitId: ").append(adParams != null ? adParams.getAdUnitId() : "").append("\n CreativeId: ")
                    .append(adParams != null ? adParams.getCreativeId() : "").append("\n AdView Object HashCode: ");
            Object viewObject = this.adViewObject;
            ErrorLogger.log(builder.append(viewObject != null ? Integer.valueOf(viewObject.hashCode()) : "").toString());
        }
    }

    // Requests are held back while duc is active, or until the payload arrives unless loadThanks is set.
    public final void queueReportRequest(boolean loadThanks, boolean fromSocket, AdParams adParams) throws JSONException {
        // The third argument is true unless this instance is a WebAdPresenter; the callback saves
        // the sample data only for socket loads.
        ReportRequest request = new ReportRequest(loadThanks, fromSocket, !(this instanceof WebAdPresenter), adParams, AdActivity2.class, (error, message, response) -> {
            if (fromSocket) {
                SampleAdDataHandler.getInstance().saveOrUpdateSample(adParams);
            }
        });
        // duc is checked first, so while it is on, requests are held even when loadThanks is set.
        if (isDucEnabled()) {
            pendingTasks.add(request);
            return;
        }
        if (!htmlReady.get() && !loadThanks) {
            pendingTasks.add(request);
            return;
        }
        AdRequestManager.getInstance().submit(request);
    }

    /**
     * Held save requests are later submitted by flushPendingTasks without calling logImpression;
     * only requests sent at once are logged.
     */
    public final void sendSaveEvent(AdParams adParams) throws JSONException {
        PostImpressionRequest request = new PostImpressionRequest(adParams, AdActivity2.class, (error, message, response) -> {
        });
        if (isDucEnabled()) {
            pendingTasks.add(request);
            return;
        }
        logImpression(adParams);
        AdRequestManager.getInstance().submit(request);
    }


    @Override
    public void start() {
        // Queued requests are submitted before the references are dropped. If duc is still on they
        // are not submitted, and the clear at the end discards them.
        if (pendingTasks.size() > 0 && !isDucEnabled()) {
            flushPendingTasks();
        }
        adViewObject = null;
        listener = null;
        adWrapper = null;
        loadStarted.set(false);
        renderRequested.set(false);
        adResponse = null;
        responseInterceptor = null;
        firstLoad.set(false);
        // userConsumedListener was registered on the global bus in bind, so it is removed from
        // that bus rather than from eventBus.
        MibeFenInternal.INSTANCE.getEventBus().unregister(userConsumedListener);
        userConsumedListener = null;
        clearHighCpmListener();
        unregisterRevenueListener();

        // The two unregister calls above must run before this line, because once eventBus is null
        // they return without removing anything.
        if (eventBus != null) {
            eventBus = null;
        }
        pendingTasks.clear();

    }

    @Override
    public void trackClicks(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockItem> blockItems, boolean loadThanks, boolean fromSocket, @Nullable SafeTask onLoadSuccess) {
        // Chain: fetchUrl, then loadAfterImpression, then fetchTagThen, then dispatchCurrentLoad,
        // which calls dispatchLoad with adResponse, so URL and tag are filled in before the load.
        if (isAdBlockedForGam()) {
            return;
        }

        if (webViewRef == null || webViewRef.get() == null) {
            TaskExecutor.getInstance().execute(onLoadSuccess);
            return;
        }
        // Hides an auto-refreshing banner during the load; finishLoad shows it again when
        // loadThanks is set.
        if (loadThanks) {
            hideBannerView();
        }
        fetchUrl(webViewRef, new SafeTask(() -> loadAfterImpression(webViewRef, blockItems, loadThanks, fromSocket, onLoadSuccess)));
    }

    @Override
    public void trackImpressions(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockItem> blockItems, @NonNull SafeTask onLoadSuccess) {
        // Set before loading, so an attachWebView arriving during the load does not stop the view.
        renderRequested.set(true);
        trackClicks(webViewRef, blockItems, true, false, onLoadSuccess);
    }

    private void loadAfterImpression(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockItem> blockItems, boolean loadThanks, boolean fromSocket, @Nullable SafeTask onLoadSuccess) {
        fetchTagThen(webViewRef, new SafeTask(() -> dispatchCurrentLoad(webViewRef, blockItems, loadThanks, fromSocket, onLoadSuccess)));
    }

    /**
     * Copies HTML fetched into adResponse onto the passed params before enrichment or loading.
     */
    private void processAdLoad(AdParams response, WeakReference<WebView> webViewRef, List<BlockItem> blockItems, boolean loadThanks, boolean fromSocket, SafeTask onLoadSuccess) {
        if (adResponse != null) {
            response.setHtml(adResponse.getHtml());
        }
        if (responseInterceptor != null) {
            responseInterceptor.enrich(response, enriched -> loadEnrichedAd(webViewRef, blockItems, loadThanks, fromSocket, onLoadSuccess, enriched));
            return;
        }
        loadAdWithResponse(webViewRef, blockItems, loadThanks, fromSocket, response, new SafeTask(() -> finishLoad(loadThanks, webViewRef, onLoadSuccess)));
    }

    private void loadEnrichedAd(WeakReference<WebView> webViewRef, List<BlockItem> blockItems, boolean loadThanks, boolean fromSocket, SafeTask onLoadSuccess, AdParams response) {
        loadAdWithResponse(webViewRef, blockItems, loadThanks, fromSocket, response, new SafeTask(() -> finishEnrichedLoad(loadThanks, webViewRef, onLoadSuccess)));
    }

    /**
     * With loadThanks, this stops the view, which runs onLoadSuccess, and shows the banner.
     * Without it, onLoadSuccess is not run on this path.
     */
    private void finishLoad(boolean loadThanks, WeakReference<WebView> webViewRef, SafeTask onLoadSuccess) {
        if (loadThanks) {
            stopAdView(webViewRef, onLoadSuccess);
            showBannerIfNeeded();
        }
    }

    private void finishEnrichedLoad(boolean loadThanks, WeakReference<WebView> webViewRef, SafeTask onLoadSuccess) {
        if (loadThanks) {
            stopAdView(webViewRef, onLoadSuccess);
            showBannerIfNeeded();
        }
    }

    @Override
    public void resume() {
        // Clears the stop and render flags, so the next stopAdView does its full work again.
        loadStarted.set(false);
        renderRequested.set(false);
        stopped.set(false);
    }

    @Override
    public void pause() {
        // Replaces adResponse with a new AdParams built from the current one; any reference taken
        // before this point still points at the previous object.
        adResponse = new AdParams(adResponse);
    }

    @Override
    public void attachWebView(@Nullable WeakReference<WebView> webViewRef) {
        // The hook always runs; the view is stopped only when no render is pending, and no
        // finisher is passed.
        onPreRender();
        if (renderRequested.get()) {
            return;
        }
        stopAdView(webViewRef, null);
    }

    public Unit onUserConsumed(@Nullable Object o) {
        // Marks the user as consumed, which turns isDucEnabled false. Held requests are flushed
        // only if the payload already arrived; otherwise setCallback flushes them later.
        consumed.set(true);
        if (htmlReady.get()) flushPendingTasks();
        return Unit.INSTANCE;
    }

    /**
     * Builds the event from the current adResponse and logs any exception, because the bus
     * callback has no other handler.
     */
    public Unit onHighCpmEvent(RevenueTracker.HighCpmIncidentInfo value) {
        try {
            HighCpmEvent highCpmEvent = new HighCpmEvent(value, adResponse);
            AdRequestManager.getInstance().submit(highCpmEvent);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return Unit.INSTANCE;
    }

    @Override
    public void stop() {
        // Resets the existing adResponse in place, whereas start drops it entirely.
        adResponse.reset();
    }

    public void setAdCallback(NativeAdType adCallback) {
        this.callback = adCallback;
    }

}
