package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

public interface AdAdapter2 extends AdAdapterBase, AdDisplayHandler {

    /**
     * Null is allowed, so callers must handle an adapter with no format type.
     */
    @Nullable
    NativeAdType getAdFormatType();

    AdSdk getAdSdk();

    String getAdUnitId();

    AdSdk getMediatorSdk();

    String getCreativeId();
}
