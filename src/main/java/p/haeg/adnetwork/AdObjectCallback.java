/*
 * Single-method callback that delivers a config status, an optional message and optional typed
 * data.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AdObjectCallback<T> {
    void onResult(@NonNull ConfigStatus status, @Nullable String message, @Nullable T data);
}
