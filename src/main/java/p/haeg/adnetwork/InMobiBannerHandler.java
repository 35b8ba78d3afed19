/*
 * Extracts an InMobi ad's JSON through reflection and derives its render type, native ad type,
 * creative id, impression id and publisher content from it. setAdView does the work once per JSON,
 * release clears the JSON and extracted strings so the next setAdView extracts again, and the
 * getters read the cached fields.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.InMobiNative;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class InMobiBannerHandler extends AdMetaDataExtractor<Object> {

    @Nullable
    public final BaseAdMobConfig adSource;
    public final AdSdk sdk;
    public final AdFormat adFormat;
    public final ReflectionId adTypeKey;

    public JSONObject adData = null;
    public AdDataType renderType = AdDataType.UNKNOWN;
    public NativeAdType nativeAdType = null;
    public String creativeId;
    public String impressionId;
    public String pubContent;

    public InMobiBannerHandler(@Nullable BaseAdMobConfig adSource, AdSdk sdk, AdFormat adFormat, ReflectionId adTypeKey) {
        this.adSource = adSource;
        this.sdk = sdk;
        this.adFormat = adFormat;
        this.adTypeKey = adTypeKey;
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> adRef) {
        // Nothing happens without a config or JSON config, and a JSON already extracted is not
        // replaced.
        if (adData == null && adSource != null && adSource.getJsonConfig() != null) {
            adData = AdDataExtractor2.extractJson(
                    adTypeKey,
                    adRef.get(),
                    adSource.getJsonConfig().getMe(),
                    adSource.getJsonConfig().getKeys(),
                    adSource.getJsonConfig().getActualMd(sdk, adFormat)
            );
            if (adData != null) {
                // The class check comes first so the instanceof test only runs when the InMobi
                // class can be loaded.
                if (ClassAvailability.isClassAvailable("com.inmobi.ads.InMobiNative") && adRef.get() instanceof InMobiNative) {
                    renderType = AdDataType.JSON;
                    // An InMobiNative in any other format still gets the JSON render type but
                    // leaves nativeAdType null.
                    if (adFormat == AdFormat.BANNER || adFormat == AdFormat.NATIVE) {
                        nativeAdType = NativeAdType.NATIVE_AD;
                    }
                } else {
                    renderType = AdDataType.MRAID;
                }
                // optString returns an empty string for missing fields, so these fields can be
                // empty rather than null after extraction.
                pubContent = adData.optString("pubContent");
                parseMetaInfo(adData.optJSONObject("metaInfo"), adData.optString("creativeId"));
                impressionId = adData.optString("impressionId");
            }
        }
    }

    @NonNull
    @Override
    public AdDataType getRefType() {
        return renderType;
    }

    @Nullable
    @Override
    public String getExtractorName() {
        // Returns the creative id chosen by parseMetaInfo.
        return creativeId;
    }

    @Nullable
    @Override
    public NativeAdType getMetaDataSource() {
        return nativeAdType;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // Returns the impressionId read from the JSON, null before extraction and after release.
        return impressionId;
    }

    @Override
    public Object getData() {
        return adData;
    }

    @Nullable
    @Override
    public String getAdSlot() {
        return pubContent;
    }

    @Override
    public void release() {
        adData = null;
        impressionId = null;
        creativeId = null;
        pubContent = null;
    }

    @Override
    public void clearAdView() {
    }

    /**
     * Starts from the top-level creativeId and replaces it with a macro from
     * metaInfo.omsdkInfo.macros, preferring #CREATIVE_ID over $CREATIVE_ID. For example,
     * creativeId "a" with macros {"$CREATIVE_ID":"b"} gives "b"; with neither macro set, or no
     * metaInfo, it stays "a".
     */
    public final void parseMetaInfo(@Nullable JSONObject metaInfo, @Nullable String creativeId) {
        this.creativeId = creativeId;
        if (metaInfo != null) {
            JSONObject omsdkInfo = metaInfo.optJSONObject("omsdkInfo");
            if (omsdkInfo != null) {
                JSONObject macros = omsdkInfo.optJSONObject("macros");
                if (macros != null) {
                    String captureCreativeId = macros.optString("#CREATIVE_ID");
                    if (TextUtils.isEmpty(captureCreativeId)) {
                        captureCreativeId = macros.optString("$CREATIVE_ID");
                        if (TextUtils.isEmpty(captureCreativeId)) {
                            return;
                        }
                    }
                    this.creativeId = captureCreativeId;
                }
            }
        }
    }
}
