/*
 * Defines how WebViews are tracked. A caller attaches a weakly held WebView with a call id and an
 * enabled flag, injects named points given as a set or as a JSON array, and drives the tracker
 * with start, stop, pause, resume and reset.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

public interface WebViewListener {

    void attachWebView(@NonNull WeakReference<WebView> webViewRef, boolean isEnabled, @NonNull String callId);

    boolean injectPoints(@NonNull WeakReference<WebView> webViewRef, boolean isJavaGlobal, @NonNull Set<String> points);

    boolean injectPoints(@NonNull WeakReference<WebView> webViewRef, boolean isAppGlobal, @NonNull JSONArray points);

    /**
     * Unlike the first overload, this one takes the call id before the flag and accepts a null
     * reference and a null id.
     */
    void attachWebView(@Nullable WeakReference<WebView> webViewRef, @Nullable String callId, boolean isAppEnabled);

    void reset();

    void start();

    void stop();

    void pause();

    void resume();

}
