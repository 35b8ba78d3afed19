package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

/**
 * The per-network wrapper of one watched ad: what the sessions read from it (ids, markup, format),
 * and the hooks they call on it. Each network's wrapper implements it under these names.
 */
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

    @Nullable
    String getInstanceId();

    @Nullable
    String getTag();

    @Nullable
    String getHtml();

    @Nullable
    String getAdMarkup();

    @NonNull
    AdFormatInfo getAdFormatInfo();

    @Nullable
    AdViewHolder<?> getExtractor();

    /**
     * The ad's id as found in objectToSearch (the ad's WebView or the ad object); never null.
     */
    @NonNull
    String getAdId(@Nullable Object objectToSearch);

    void onAdLoaded(@Nullable Object ad);

    void onStop();
}
