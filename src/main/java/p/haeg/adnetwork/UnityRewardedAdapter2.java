/*
 * Pulls identifiers from a Unity rewarded ad by reflection, guided by the Unity rewarded config
 * loaded at construction and on clearAdView. setAdView extracts the creative id from the ad's
 * collected objects and then derives adId from it with the config's regex. Both values stay cached
 * until release. getAdContentId separately extracts a tag string, strips the config's pattern from
 * it and caches the result as the placement; release does not clear that placement.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityRewardedAdapter2 extends AdMetaDataExtractor<Object> {
    public final AdSdk adSdk;

    public String creativeId = null;
    public String cachedPlacement = null;
    public String adId;

    public UnityRewardedAdapter config;

    public UnityRewardedAdapter2(AdSdk adSdk) {
        this.adSdk = adSdk;
        loadRewardedAd();
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> response) {

        if (creativeId == null) {
            // Runs once per ad until release resets creativeId; the HashSet drops duplicate
            // objects before extraction.
            fetchCreativeId(new java.util.HashSet<>(ReflectionHelper.getObjectsOrEmpty(Object.class, response.get(),
                    config.getCollectorConfig().getActualMd(adSdk, AdFormat.REWARDED))));
        }

        if (adId == null) {
            // If no creative id was found, parseAdId returns null, so adId is attempted again on
            // the next setAdView.
            adId = parseAdId(creativeId);
        }
    }

    @Override
    public void clearAdView() {
        loadRewardedAd();
    }

    @Override
    public String getExtractorName() {
        return adId;
    }

    @Override
    public Object getData() {
        return creativeId;
    }

    @Override
    public void release() {
        creativeId = null;
        adId = null;
    }

    @Override
    public String getAdContentId(Object impl) {
        if (!TextUtils.isEmpty(cachedPlacement)) {
            return cachedPlacement;
        }
        ReflectionResult<String> result =
                AdMarkupExtractor.extractMarkup(
                        ReflectionId.UNITY_REWARDED_TAG,
                        impl,
                        config.getTagConfig().getKey(),
                        false,
                        config.getTagConfig().getMl(),
                        config.getTagConfig().getActualMd(adSdk, AdFormat.REWARDED));

        // A null result is not cached, so a later call retries the extraction.
        if (result == null) return null;
        // replaceFirst removes the first match of the tag regex; the result is stored and returned
        // in one step.
        return cachedPlacement = result.getValue().replaceFirst(config.getTagConfig().getReg(), "");
    }

    public final void loadRewardedAd() {
        config = (UnityRewardedAdapter) AdapterManager.getDefaultInstance().getAdObject(
                        AdSdk.UNITY, AdFormat.REWARDED);
    }

    private void fetchCreativeId(Set impl) {
        storeCreativeId(AdMarkupExtractor.extractMarkup(ReflectionId.UNITY_REWARDED_CID,
                impl,
                config.getCreativeIdConfig().getKey(),
                false,
                config.getCreativeIdConfig().getMl(),
                config.getCreativeIdConfig().getActualMd(adSdk, AdFormat.REWARDED)));
    }

    private void storeCreativeId(ReflectionResult pair) {
        // A null pair clears creativeId, so setAdView will try again.
        creativeId = (pair != null) ? (String) pair.getValue() : null;
    }

    @Nullable
    public final String parseAdId(@Nullable String bidData) {
        if (bidData == null) return null;
        Matcher matcher = Pattern.compile(config.getCreativeIdConfig().getReg()).matcher(bidData);
        if (matcher.find() && matcher.group(0) != null) {
            // Returns the text after the first "=". For "id=abc" that gives "abc". A match with no
            // "=" gives null.
            String[] parts = matcher.group(0).split("=");
            return parts.length > 1 ? parts[1] : null;
        }
        return null;
    }
}
