package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

/** What WebViewUrlProcessor tells its ad about the URLs it checked. */
public interface UrlResultListener {

    /** True when checking is switched off for this ad. */
    boolean isDisabled();

    boolean isReportSent();

    void onAmazonHtml(@Nullable WeakReference<WebView> webViewRef, @NonNull String html);

    /** Block items to send; the listener runs onDone once it has handled them. */
    void onBlockItems(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockItem> items, @NonNull SafeTask onDone);

    void onReported(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockItem> items, boolean onClick, boolean popup);

    /**
     * The WebView reference and both reason sets are required non-null here, unlike in the
     * block-item callbacks.
     */
    void onResults(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> blockReasons, @NonNull Set<AdBlockReason> reportReasons, @Nullable String firstDetail, @Nullable String secondDetail);

    void onBeforeBlock();

    /**
     * Only the two detail strings may be null.
     */
    void onBlocked(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> reasons, @Nullable String firstDetail, @Nullable String secondDetail);

    /**
     * The reference may be null, so the listener has to cope with no WebView.
     */
    void onBlockedAd(@Nullable WeakReference<WebView> webViewRef);

    /**
     * The url may be null.
     */
    void onAutoplay(@Nullable String url);
}
