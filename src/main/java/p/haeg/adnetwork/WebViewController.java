package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Holds one ad's WebView weakly and drives the JavaScript-bridge callback for it: start hands the
 * session its URL filter, stop stops it, validate checks click URLs against the rules.
 */
public class WebViewController {

    @NonNull
    public final WebViewListener callback;
    public final AdFormat adFormat;
    // When set, the engine starts as soon as the WebView is attached instead of on ad start.
    public final boolean runEngineOnWebViewComplete;
    /**
     * Starts as an empty reference, never null, so get() returns null before any attach instead of
     * throwing.
     */
    @NonNull
    public WeakReference<WebView> webViewRef = new WeakReference<>(null);
    @Nullable
    public AdViewHolder adViewHolder;

    public WebViewController(@NonNull WebViewListener callback, AdFormat adFormat, boolean runEngineOnWebViewComplete) {
        this.callback = callback;
        this.adFormat = adFormat;
        this.runEngineOnWebViewComplete = runEngineOnWebViewComplete;
    }

    /**
     * Either order works: a WebView attached earlier is handed to the holder here, one attached
     * later in attachWebView.
     */
    public void attach(@NonNull AdViewHolder holder) {
        adViewHolder = holder;
        WebView webView = webViewRef.get();
        if (webView != null) {
            holder.setAdView(new WeakReference<>(webView));
        }
    }

    public void attachWebView(@Nullable WebView webView) {
        // A null WebView keeps the previous reference and does not start the engine.
        if (webView == null) return;
        webViewRef = new WeakReference<>(webView);
        if (adViewHolder != null) {
            adViewHolder.setAdView(new WeakReference<>(webView));
        }
        if (runEngineOnWebViewComplete) {
            // Nothing here prevents start from running again on a later attach.
            start();
        }
    }

    @Nullable
    public WebView getWebView() {
        return webViewRef.get();
    }

    public void start() {
        callback.start();
    }

    public void stop() {
        callback.stop();
    }

    public boolean validate(@NonNull Set<String> urls) {
        // A collected or never-attached WebView gives false without calling the callback.
        if (webViewRef.get() == null) return false;
        return callback.injectPoints(webViewRef, true, urls);
    }

    public void release() {
        // Both the holder and the WebView reference are dropped, so a later attach starts from
        // nothing.
        if (adViewHolder != null) {
            adViewHolder.clearAdView();
            adViewHolder = null;
        }
        webViewRef.clear();
    }
}
