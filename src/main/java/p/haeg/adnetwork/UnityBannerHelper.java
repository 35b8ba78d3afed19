/*
 * Reads a Unity banner's identifiers from the ad object by reflection, using the field paths, keys
 * and patterns in its UnityBannerAdapter config. setAdView extracts the markup once, then derives
 * cachedAdId from it with the config's regex. resolveTag extracts a tag the same way and caches it
 * separately. clearCache resets only the two ids. clearAdView reloads the config rather than
 * clearing any value.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityBannerHelper implements AdViewHolder<Object> {

    public UnityBannerAdapter adConfig;
    public final AdSdk adSdk;
    public String adId = null;
    public String cachedAdId = null;
    public String tagValue = null;

    public UnityBannerHelper(UnityBannerAdapter adConfig, AdSdk currentAdSdk) {
        this.adConfig = adConfig;
        this.adSdk = currentAdSdk;
    }

    @Nullable
    @Override
    public HeaderBiddingProperties getAdViewData() {
        return null;
    }

    @Override
    public void clearAdView() {
        loadAdConfig();
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> adRef) {
        ReflectionResult<String> encryptedResult;
        // Extraction happens only while adId is null. A null result leaves it null, so the next
        // call tries again.
        if (adId == null) {
            ReflectionId reflectionId = ReflectionId.UNITY_BANNER_CID;
            Object rootObject = adRef.get();
            Object markupObject = ReflectionHelper.getObjectsOrEmpty(Object.class, rootObject, adConfig.getObjectDetails().getActualMd(adSdk, AdFormat.BANNER));

            encryptedResult = AdMarkupExtractor.extractMarkup(
                    reflectionId,
                    markupObject,
                    adConfig.getCidDetails().getKey(),
                    false,
                    adConfig.getCidDetails().getMl(),
                    adConfig.getCidDetails().getActualMd(adSdk, AdFormat.BANNER)
            );
            adId = encryptedResult != null ? encryptedResult.getValue() : null;
        }

        // Derived once. If adId is still null, extractMatch returns null and a later call retries.
        if (cachedAdId == null) {
            cachedAdId = extractMatch(adId);
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    @Nullable
    public final String extractMatch(@Nullable String adId) {
        if (adId == null) return null;
        String regex = adConfig.getCidDetails().getReg();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(adId);
        if (matcher.find() && matcher.group(0) != null) {
            String[] parts = matcher.group(0).split("=");
            return parts[1];
        }
        return null;
    }

    public final void loadAdConfig() {
        // Replaces the config with the current Unity banner adapter from AdapterManager. That
        // object must be a UnityBannerAdapter for the cast to succeed.
        adConfig = (UnityBannerAdapter) AdapterManager.getDefaultInstance().getAdObject(AdSdk.UNITY, AdFormat.BANNER);
    }

    public String getCachedAdId() {
        return cachedAdId;
    }

    public void clearCache() {
        adId = null;
        cachedAdId = null;
    }

    public String resolveTag(Object adObject) {
        // A non-empty cached tag is returned directly. An empty string counts as absent and
        // triggers a new extraction.
        if (!TextUtils.isEmpty(tagValue)) {
            return tagValue;
        }
        ReflectionResult<String> encryptedResult;
        ReflectionId reflectionId = ReflectionId.UNITY_BANNER_TAG;
        encryptedResult = AdMarkupExtractor.extractMarkup(
                reflectionId,
                adObject,
                adConfig.getTagDetails().getKey(),
                false,
                adConfig.getTagDetails().getMl(),
                adConfig.getTagDetails().getActualMd(adSdk, AdFormat.BANNER)
        );
        if (encryptedResult == null) {
            return null;
        }
        // Removes the first match of the tag pattern from the extracted value and caches the rest.
        tagValue = encryptedResult.getValue().replaceFirst(adConfig.getTagDetails().getReg(), "");
        return tagValue;
    }
}
