package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdResult;

/**
 * Lifecycle of a single ad: display and dismiss callbacks, and its teardown through release, destroy
 * and cleanup.
 */
public interface AdLifecycleHandler {
    void release();
    void destroy();
    void onDisplay(@Nullable Object adRef);
    @NonNull
    AdResult getLoadResult();
    AdResult getAdResult();
    void cleanup();
    String getAdUnitId();
    void onDismiss2();
    @Nullable
    Object getAdData();
}
