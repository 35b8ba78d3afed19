package p.haeg.adnetwork;

import androidx.annotation.Nullable;

public interface AdAdapter2 extends AdAdapterBase {

    /**
     * Null is allowed, so callers must handle an adapter with no format type.
     */
    @Nullable
    NativeAdType getAdFormatType();
}
