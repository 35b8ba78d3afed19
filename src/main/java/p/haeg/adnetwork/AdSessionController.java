/*
 * Connects one ad's web content to the engine that decides whether it is blocked. The constructor
 * gives a WebViewUrlProcessor the webViewCallback and a WebViewController the jsBridgeCallback, so
 * results from URL checks and from the page bridge both come back to this class. Most forwarding
 * methods return early while adViewListener is null, so attachAdView has to run before they do any
 * work. adSdkHandler, adRenderer and adViewListener are shared mutable state that releaseResources
 * sets to null; after that, the callbacks that check for null do nothing or report false.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class AdSessionController {

    /**
     * Receives the load, block and finish events. It is set to null by releaseResources, which is
     * why the query callbacks below check it before use.
     */
    @Nullable
    public AdEventHandler adSdkHandler;
    public HeaderBiddingProperties adRenderer;
    public WebViewAdSession adViewListener;
    /**
     * The ad object is held weakly so this controller does not keep it alive; releaseResources
     * clears the reference.
     */
    public final WeakReference<Object> adObjectRef;

    public final WebViewUrlProcessor clickHandler;
    public final WebViewController webViewController;

    public AdSessionController(
            @NonNull AdEventHandler adSdkHandler,
            AdFormat adFormat,
            @Nullable Object adObject,
            @Nullable HeaderBiddingProperties adRenderer,
            @Nullable RuleSet rule,
            boolean runEngineOnWebViewComplete
    ) {
        this.adSdkHandler = adSdkHandler;
        this.adObjectRef = new WeakReference<>(adObject);
        this.adRenderer = adRenderer;
        // Both collaborators receive callback objects that are instance fields of this class. Java
        // runs field initializers before the constructor body, so those callbacks are already
        // non-null here.
        this.clickHandler = new WebViewUrlProcessor(rule, webViewCallback);
        this.webViewController = new WebViewController(jsBridgeCallback, adFormat, runEngineOnWebViewComplete);
    }

    /**
     * Tears down in a fixed order. It first gives the view session the current URL filter and
     * calls start on it before dropping it. Then it releases the web view controller and the URL
     * processor, and finally drops the renderer, the ad object and the handler.
     * jsBridgeCallback.reset also reaches this method.
     */
    public void releaseResources() {
        if (adViewListener != null) {
            if (clickHandler != null) {
                adViewListener.setCallback(clickHandler.urlFilter);
            }
            adViewListener.start();
            adViewListener = null;
        }
        if (webViewController != null) {
            webViewController.release();
        }
        if (clickHandler != null) {
            clickHandler.release();
        }
        adRenderer = null;
        if (adObjectRef != null) {
            adObjectRef.clear();
        }
        adSdkHandler = null;
    }

    public void attachAdView(@NonNull AdViewHolder adapter, @NonNull WebViewAdSession viewListener) {
        // The session is stored before webViewController.attach runs. Any callback that arrives
        // during the attach therefore finds a session, instead of returning early on null.
        adViewListener = viewListener;
        adViewListener.setListener(stopCallback);
        webViewController.attach(adapter);
    }

    @NonNull
    public AdResult getAdResult() {
        return clickHandler.getAdResult();
    }

    public WebView getWebView() {
        return webViewController.getWebView();
    }

    /**
     * Receives URL-check outcomes from clickHandler. The two query methods answer false once the
     * handler has been released, and the event methods forward to the view session or to
     * adSdkHandler.
     */
    public final UrlResultListener webViewCallback = new UrlResultListener() {

        @Override
        public void onBeforeBlock() {
            adSdkHandler.onFinish();
        }

        @Override
        public boolean isReportSent() {
            return adSdkHandler != null && adSdkHandler.isReported();
        }

        @Override
        public boolean isDisabled() {
            return adSdkHandler != null && adSdkHandler.isBlocked();
        }

        @Override
        public void onAmazonHtml(@Nullable WeakReference<WebView> webviewRef, @NonNull String callbacks) {
            if (adViewListener == null) return;
            adViewListener.injectScript(webviewRef, callbacks);
        }

        @Override
        public void onAutoplay(@Nullable String customData) {
            if (adViewListener == null) return;
            adViewListener.setCustomData(customData);
        }

        @Override
        public void onBlockedAd(@Nullable WeakReference<WebView> webviewRef) {
            if (adViewListener == null) return;
            adViewListener.attachWebView(webviewRef);
        }

        @Override
        public void onReported(@Nullable WeakReference<WebView> webviewRef, @NonNull List<BlockItem> urls, boolean onClick, boolean popup) {
            if (adViewListener == null) return;
            adViewListener.trackClicks(webviewRef, urls, onClick, popup, null);
        }

        @Override
        public void onBlockItems(@Nullable WeakReference<WebView> webviewRef, @NonNull List<BlockItem> urls, @NonNull SafeTask callback) {
            if (adViewListener == null) return;
            // The filter is set again right before impressions are tracked, so the session checks
            // against the processor's current urlFilter.
            adViewListener.setCallback(clickHandler.urlFilter);
            adViewListener.trackImpressions(webviewRef, urls, callback);
        }

        @Override
        public void onBlocked(@NonNull WeakReference<WebView> webviewRef, @NonNull Set<AdBlockReason> reason, @Nullable String url, @Nullable String response) {
            adSdkHandler.onAdBlocked(webviewRef, reason, url, response);
        }

        @Override
        public void onResults(@NonNull WeakReference<WebView> webviewRef, @NonNull Set<AdBlockReason> adBlockReasons, @NonNull Set<AdBlockReason> adBlockInternalReasons, @Nullable String url, @Nullable String response) {
            adSdkHandler.onAdBlockedWithReasons(webviewRef, adBlockReasons, adBlockInternalReasons, url, response);
        }
    };

    /**
     * Receives page and lifecycle events from WebViewController. Lifecycle events go to the view
     * session, and URL batches are checked through clickHandler unless the ad is already blocked.
     */
    public final WebViewListener jsBridgeCallback = new WebViewListener() {
        @Override
        public void start() {
            if (adViewListener == null) return;
            adViewListener.setCallback(clickHandler.urlFilter);
        }

        @Override
        public void resume() {
            if (adViewListener == null) return;
            adViewListener.resume();
        }

        @Override
        public void pause() {
            if (adViewListener == null) return;
            adViewListener.pause();
            // A pause clears the processor's click state and signals onStart, so the next cycle
            // begins without earlier click results.
            clickHandler.reset();
            if (adSdkHandler != null) {
                adSdkHandler.onStart();
            }
        }

        @Override
        public void stop() {
            if (adViewListener == null) return;
            adViewListener.stop();
        }

        @Override
        public void reset() {
            // Reset ends the whole session, not just the click state.
            releaseResources();
        }

        @Override
        public void attachWebView(@Nullable WeakReference<WebView> webviewRef, @Nullable String message, boolean checkForJsBridge) {
            if (adViewListener == null) return;
            adViewListener.sendMessage(webviewRef, message, checkForJsBridge);
            // The ad request is checked only when a header-bidding renderer exists and the ad is
            // not already blocked.
            if (adRenderer != null) {
                if (!adSdkHandler.isBlocked()) {
                    clickHandler.checkAdRequest(webviewRef, adRenderer);
                }
            }
        }

        @Override
        public boolean injectPoints(@NonNull WeakReference<WebView> webviewRef, boolean click, @NonNull Set<String> urls) {
            if (!click || adSdkHandler == null) return false;
            if (adSdkHandler.isBlocked()) {
                return true;
            } else {
                return clickHandler.checkUrls(webviewRef, urls);
            }
        }

        @Override
        public void attachWebView(@NonNull WeakReference<WebView> webviewRef, boolean click, @NonNull String urls) {
            // The JSON string form is handled only for clicks on an ad that is not blocked, and
            // the processor does the parsing.
            if (adSdkHandler != null && !adSdkHandler.isBlocked()) {
                if (click) {
                    clickHandler.checkUrlsFromJson(webviewRef, urls);
                }
            }
        }

        @Override
        public boolean injectPoints(@NonNull WeakReference<WebView> webviewRef, boolean click, @NonNull JSONArray urls) {
            if (!click || adSdkHandler == null) return false;
            if (adSdkHandler.isBlocked()) {
                return true;
            } else {
                return clickHandler.checkUrlArray(webviewRef, urls);
            }
        }
    };

    /**
     * Registered on the session in attachAdView, so a stop raised by the session halts the web
     * view controller.
     */
    @NonNull
    public final StopListener stopCallback = new StopListener() {
        @Override
        public void onStop() {
            if (webViewController == null) return;
            webViewController.stop();
        }
    };

    /**
     * The view is handed over first, and only then does the handler get onStart.
     */
    public void onWebViewAttached(@Nullable WebView webView) {
        if (webViewController != null) {
            webViewController.attachWebView(webView);
            if (adSdkHandler != null) {
                adSdkHandler.onStart();
            }
        }
    }

    public void onAdClicked() {
        clickHandler.reset();
    }

    public void onAdRefresh() {
        if (webViewController == null) return;
        webViewController.stop();
    }

    public void onAdStart() {
        if (webViewController == null) return;
        webViewController.start();
    }

    /**
     * Returns false when no controller exists; otherwise the controller decides whether the URL
     * set is valid.
     */
    public boolean onAdValidate(@NonNull Set<String> urls) {
        if (webViewController == null) return false;
        return webViewController.validate(urls);
    }

    public void onTimeout(long timeout) {
        if (adViewListener == null) return;
        adViewListener.setTimeout(timeout);
    }

    public void onClickThreshold(ClickThresholdData.ClickThresholdItem thresholdItem) {
        if (adViewListener == null) return;
        adViewListener.setClickThreshold(thresholdItem);
    }

}
