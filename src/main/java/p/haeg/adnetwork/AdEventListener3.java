/*
 * Callback contract for ad events that carry no payload, or a nullable Uri, String or
 * SafeCallable.
 */
package p.haeg.adnetwork;

import android.net.Uri;

import androidx.annotation.Nullable;

public interface AdEventListener3 {

    void onAdEvent();

    void onUriEvent(@Nullable
    Uri uri);

    void onStringEvent(@Nullable
    String string);

    void onDataEvent(@Nullable
    SafeCallable string);
}
