/*
 * Pulls ad metadata out of a JSON payload once, in setAdView, and then serves it through the
 * getters until release() clears it. The creative identifier comes from the payload's creativeId.
 * A non-empty #CREATIVE_ID or $CREATIVE_ID macro under metaInfo's omsdkInfo replaces it. The
 * render type is JSON when the referenced object is an InMobiNative, and MRAID otherwise.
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

public class InMobiInterstitialHandler extends AdMetaDataExtractor<Object> {

    public final BaseAdMobConfig dataSource;
    public final AdSdk sdk;
    public final AdFormat format;

    @Nullable
    public JSONObject data;
    public String creativeId;
    public String impressionId;
    public String pubContent;
    public AdDataType renderType = AdDataType.UNKNOWN;
    public NativeAdType adType = null;

    public InMobiInterstitialHandler(BaseAdMobConfig dataSource, AdSdk sdk, AdFormat format) {
        this.dataSource = dataSource;
        this.sdk = sdk;
        this.format = format;
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> ref) {
        // Runs only while no payload is held and the config's AdMob object is set. A second call
        // after a successful parse therefore changes nothing until release() sets data back to
        // null.
        if (data == null && dataSource != null && dataSource.getAdMobObj() != null) {
            Object obj = ref.get();
            // Only a JSONObject is accepted. Any other object, or a cleared reference, leaves data
            // null and skips all parsing.
            if (obj instanceof JSONObject) {
                data = (JSONObject) obj;
            }
            if (data != null) {
                if (ClassAvailability.isClassAvailable("com.inmobi.ads.InMobiNative") && ref.get() instanceof InMobiNative) {
                    renderType = AdDataType.JSON;
                    // The native ad type is set only for banner and native formats. For other
                    // formats adType stays null.
                    if (format == AdFormat.BANNER || format == AdFormat.NATIVE) {
                        adType = NativeAdType.NATIVE_AD;
                    }
                } else {
                    renderType = AdDataType.MRAID;
                }
                pubContent = data.optString("pubContent");
                parseMetaInfo(data.optJSONObject("metaInfo"), data.optString("creativeId"));
                impressionId = data.optString("impressionId");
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
        return creativeId;
    }

    @Nullable
    @Override
    public NativeAdType getMetaDataSource() {
        return adType;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return impressionId;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Nullable
    @Override
    public String getAdSlot() {
        return pubContent;
    }

    @Override
    public void clearAdView() {
        // Handler-level reset is a no-op
    }

    @Override
    public void release() {
        // Lets the next setAdView parse again. renderType and adType keep their last values.
        data = null;
        impressionId = null;
        creativeId = null;
        pubContent = null;
    }

    /**
     * Example: with raw creativeId "a" and macros where #CREATIVE_ID is empty and $CREATIVE_ID is
     * "b", the result is "b". If both macros are empty, or metaInfo, omsdkInfo or macros is
     * absent, it stays "a".
     */
    public final void parseMetaInfo(@Nullable JSONObject meta, @Nullable String rawCreativeId) {
        creativeId = rawCreativeId;
        if (meta != null) {
            JSONObject omsdkInfo = meta.optJSONObject("omsdkInfo");
            if (omsdkInfo != null) {
                JSONObject macros = omsdkInfo.optJSONObject("macros");
                if (macros != null) {
                    String alt = macros.optString("#CREATIVE_ID");
                    if (TextUtils.isEmpty(alt)) {
                        alt = macros.optString("$CREATIVE_ID");
                        // Both macros are empty, so the early return keeps the raw creativeId
                        // assigned above.
                        if (TextUtils.isEmpty(alt)) return;
                    }
                    creativeId = alt;
                }
            }
        }
    }
}
