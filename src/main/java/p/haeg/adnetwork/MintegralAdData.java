/*
 * Extracts creative data from a Mintegral ad by locating its CampaignEx object and converting it
 * to JSON. setAdView does the work once: it takes the campaign directly or finds it by reflection,
 * then fills the creative id, request id, HTML and campaign JSON, and replaces a non-web click
 * URL. The getters read those fields. release clears them, so a later setAdView can extract again.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MintegralAdData extends AdMetaDataExtractor<Object> {

    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final RawConfig configProvider;
    public final ReflectionId adSource;
    public String creativeId, requestId, adHtml;
    public JSONObject campaignJson;
    public CampaignEx campaign;

    public MintegralAdData(
            RawConfig configProvider,
            AdSdk adSdk,
            AdFormat adFormat,
            ReflectionId adSource
    ) {
        this.configProvider = configProvider;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adSource = adSource;
    }

    @Override
    public @NonNull CreativeType3 getPlatform() {
        // Video is inferred only from the presence of the nativeVideoTracking key.
        if (campaignJson == null) {
            return CreativeType3.UNKNOWN;
        }
        return campaignJson.has("nativeVideoTracking") ? CreativeType3.VIDEO : CreativeType3.UNKNOWN;
    }

    @Override
    public @NonNull String getExtractorName() {
        // A null creative id and an empty one both give an empty name.
        return TextUtils.isEmpty(creativeId) ? "" : creativeId;
    }

    @Override
    public @Nullable String getCreativeId() {
        return creativeId;
    }

    @Override
    public Object getData() {
        return campaignJson;
    }

    public void reset() {
    }

    @Override
    public void clearAdView() {
    }

    @Override
    public @Nullable String getAdSlot() {
        return adHtml;
    }

    @Override
    public void release() {
        campaign = null;
        campaignJson = null;
        requestId = null;
        creativeId = null;
        adHtml = null;
    }

    // A click URL that is not http(s) is replaced by the store link of the advertised package.
    public final void fillClickUrl() throws JSONException {
        if (campaignJson != null) {
            String extractedClickUrl = campaignJson.optString("clickURL");
            // optString returns an empty string for a missing clickURL, and that fails both
            // checks, so a missing URL is replaced as well.
            if (!URLUtil.isHttpUrl(extractedClickUrl) && !URLUtil.isHttpsUrl(extractedClickUrl)) {
                String packageName = campaignJson.optString("packageName");
                String playStoreUrl = AppUtils.INSTANCE.getPlayStoreUrl(packageName);
                campaignJson.put("clickURL", playStoreUrl);
            }
        }
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> adView) {
        // Extraction runs once per instance; later calls do nothing until release clears campaign.
        if (this.campaign == null) {
            // Skipped when the Mintegral class is not on the classpath, which leaves every field
            // unset.
            if (ClassAvailability.isAvailable("com.mbridge.msdk.foundation.entity.CampaignEx")) {
                try {
                    if (adView.get() instanceof CampaignEx) {
                        this.campaign = (CampaignEx) adView.get();
                    } else {
                        // Reflection depth is the configured depth minus two, but never below 5: a
                        // configured 10 gives 8, while a configured 6 gives 4, which is raised to
                        // 5.
                        this.campaign = ReflectionHelper.extract(adSource, CampaignEx.class, adView.get(), Math.max(configProvider.getDetails().getActualMd(adSdk, adFormat) - 2, 5));
                    }
                    if (this.campaign != null) {
                        adHtml = campaign.getHtml();
                        // A creative id of 0 is treated as unset, and the campaign's string id is
                        // used instead.
                        if (this.campaign.getCreativeId() == 0) {
                            this.creativeId = this.campaign.getId();
                        } else {
                            this.creativeId = String.valueOf(this.campaign.getCreativeId());
                        }

                        requestId = campaign.getRequestId();
                        campaignJson = CampaignJsonConverter.toJson(campaign, new ExclusionFilter());

                        fillClickUrl();
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON error from fillClickUrl, is logged and
                    // leaves the fields set so far in place.
                    ErrorLogger.log(e);
                }
            }
        }
    }
}
