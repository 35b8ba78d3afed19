/*
 * Contract for a component that runs scripts in an ad's WebView and applies or reports blocklist
 * results there. Each WebView is passed as a WeakReference.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public interface WebViewBlocker {

    void injectScript(@Nullable String script);

    void attachWebView(@Nullable WeakReference<WebView> webView);

    void evaluateScript(@Nullable WeakReference<WebView> webViewReference, @NonNull String script);

    void reportBlockedAds(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockItem> blockList, @NonNull SafeTask onFinish);

    /**
     * Takes a list of BlockItem results plus two flags, doBlock and doReportOnBlock.
     */
    void applyBlocking(@Nullable WeakReference<WebView> moduleNetworkWebView, @NonNull List<BlockItem> blockList, boolean doBlock, boolean doReportOnBlock);

    void reportBlockReasons(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> blockReasons, @Nullable String domain, @Nullable String reasonUrl);

    /**
     * Unlike reportBlockReasons, this takes the blocking reasons and the reporting reasons as two
     * separate sets.
     */
    void reportBlockReasonsWithSets(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> blockReasons, @NonNull Set<AdBlockReason> reportReasons, @Nullable String domain, @Nullable String reasonUrl);

    boolean isReady();

    boolean isActive();

    void release();
}
