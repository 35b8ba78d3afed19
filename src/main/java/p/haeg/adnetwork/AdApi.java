/*
 * Declares what the mediation side calls on one mediated ad: lifecycle notices, a verification
 * verdict, quality reporting, analysis, reload and attaching a view. Its default methods map the
 * AdLifecycleHandler calls onto these: display goes to onAdPrepared, release to destroy, the load
 * result to getAdResult and the ad data to getAdObject, while cleanup and onDismiss2 do nothing.
 * An implementer therefore meets both interfaces by writing the AdApi side.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener;
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters;
import com.mibefen.sdk.engine.mediators.AdAnalysisResult;

import java.util.Map;

/**
 * One mediated ad as the mediation side drives it (verify, analyze, lifecycle notices). It is the
 * handler AdAdapterFactory hands out, so it is also an AdLifecycleHandler: the registry's removal
 * (release) destroys it, and its load result is its ad result.
 */
public interface AdApi extends AdLifecycleHandler {

    void onAdPrepared(Object adView);

    AdResult getUnknownResult();

    void onAdPaused();

    void onAdResume();

    void onAdClicked(@NonNull Object adObject, @NonNull AdFormat adFormat);

    void onAdClosed(@NonNull Object adObject, @NonNull AdFormat adFormat);

    AdAnalysisResult analyzeAd(@NonNull AdAnalysisParameters adParameters, @Nullable AHAnalyzeListener analyseListener);

    /**
     * Returns a non-null verdict for the ad object; the optional listener is the AdEventListener
     * through which the verification events of this ad go.
     */
    @NonNull
    VerificationStatus verifyAd(@NonNull Object adObject, @Nullable String adUnitId, @NonNull AdSdk sdkType,
                                @Nullable String adId, @Nullable String bidRequestId, @Nullable String bidResponseCid,
                                @Nullable String adCid, @Nullable Map<String, Object> extraData,
                                @Nullable AdEventListener eventListener);

    void reportQuality(@NonNull Object adObject, @Nullable String adUnitId, @NonNull AdSdk sdkType,
                       @Nullable String adId, @Nullable String bidRequestId, @Nullable String bidResponseCid,
                       @Nullable String organicAdCid, @Nullable Map<String, Object> extraData,
                       @Nullable AdQualityListener qualityListener);

    void reload();

    void attachAd(@NonNull Object adView);

    Object getAdObject();

    @Override
    default void release() {
        destroy();
    }

    @Override
    default void onDisplay(@Nullable Object adRef) {
        // The ref may be null here and is handed on unchanged as the prepared view.
        onAdPrepared(adRef);
    }

    @NonNull
    @Override
    default AdResult getLoadResult() {
        return getAdResult();
    }

    /**
     * No teardown happens here; the ad is torn down through release, which calls destroy.
     */
    @Override
    default void cleanup() {
    }

    @Override
    default void onDismiss2() {
    }

    @Nullable
    @Override
    default Object getAdData() {
        return getAdObject();
    }
}
