/*
 * Contract for a session that watches an ad WebView. It is configured with a timeout, a click
 * threshold, custom data, a listener and a callback. It is attached to a WebView, can inject
 * scripts and send messages, and tracks impressions and clicks against block items. start, stop,
 * pause and resume control its life.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.lang.ref.WeakReference;
import java.util.List;

public interface WebViewAdSession {

    void start();

    void setTimeout(long timeoutMs);

    void setClickThreshold(ClickThresholdData.ClickThresholdItem clickThresholdItem);

    void setCustomData(@Nullable String customData);

    void attachWebView(@Nullable WeakReference<WebView> adView);

    void injectScript(@Nullable WeakReference<WebView> adView, @NonNull String script);

    void sendMessage(@Nullable WeakReference<WebView> adView, @Nullable String name, boolean hasWebViewName);

    void trackImpressions(@Nullable WeakReference<WebView> adView, @NonNull List<BlockItem> blocks, @NonNull SafeTask cleanupTask);

    /**
     * Unlike trackImpressions, the cleanup task here may be null, and two flags choose between
     * handling web messages and JS events.
     */
    void trackClicks(@Nullable WeakReference<WebView> adView, @NonNull List<BlockItem> blocks, boolean handleWebMessages, boolean handleJsEvents, @Nullable SafeTask cleanupTask);

    void setListener(@NonNull StopListener stopListener);

    void setCallback(@NonNull AdPayload2<String> adPayload);

    void stop();

    void pause();

    void resume();
}
