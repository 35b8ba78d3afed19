package com.mibefen.sdk.engine.lifecycle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;

/** Follows one ad and the lifecycle of the screen it is shown in. */
public interface AdLifecycleObserver {
    /**
     * Weak references, so following an ad never keeps it or its screen alive. Either may be null.
     */
    @Nullable
    WeakReference<Object> getAdReference();

    @Nullable
    WeakReference<Lifecycle> getLifecycleReference();

    void onAdClosed();

    void onAdDestroyed();
}
