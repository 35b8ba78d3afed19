/*
 * Callback for one ad request: success with an ad id, orientation and optional value, or an error
 * code and message.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AdEventCallback<T> {
    void onSuccess(@NonNull String adId, String orientation, @Nullable T value);

    void onError(String adId, int code, @Nullable String message);
}
