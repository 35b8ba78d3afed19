package p.haeg.adnetwork;

import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

/**
 * A WebViewClient put in place of a WebView's own client, which it keeps as delegate; a subclass
 * decides which callbacks it passes on.
 */
public class WebViewClientWrapper extends WebViewClient {
    /**
     * Null when the WebView had no client of its own, so callers check it before passing a call
     * on.
     */
    @Nullable
    public final WebViewClient delegate;

    public WebViewClientWrapper(@Nullable WebViewClient delegate) {
        this.delegate = delegate;
    }
}
