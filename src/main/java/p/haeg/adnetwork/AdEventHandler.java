/*
 * Contract for reporting blocked ads on a WebView. It covers block reports with their reasons, a
 * form that keeps zone reasons apart from URL reasons, start and finish signals, and queries for
 * blocked and reported state.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.Set;

public interface AdEventHandler {
    void onAdBlocked(@NonNull WeakReference<WebView> ref, @NonNull Set<AdBlockReason> reasons, @Nullable String pkg, @Nullable String url);

    void onAdBlockedWithReasons(@NonNull WeakReference<WebView> ref, @NonNull Set<AdBlockReason>
            blockZoneReasons, @NonNull Set<AdBlockReason> blockURLReasons, @Nullable String pkg, @Nullable String url);

    void onStart();

    void onFinish();

    boolean isBlocked();

    boolean isReported();
}
