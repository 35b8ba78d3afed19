/*
 * Handles a GAM rewarded ad. The ad is held weakly as the container, mediator metadata sits in
 * adData, and a JsonAdDataExtractor is built from the config. getAdId resolves raw markup through
 * the config, pulls a creative id out of it with the configured regex, and caches the result in
 * cachedMarkup. onAdLoaded and release reset that cache, so a newly loaded ad gets a fresh lookup.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamRewardedAd extends ActivityAwareAdHandler implements AdAdapter2 {

    public final MediatorExtraData adData;
    public final JsonAdDataExtractor gamAdapter;
    public final AdConfigBase adConfig;
    /**
     * Holds the parsed creative id from getAdId, not raw markup; null or empty means it is not
     * resolved yet.
     */
    public String cachedMarkup;

    public GamRewardedAd(Object adRef, @Nullable List<String> containerClasses, MediatorExtraData adData, AdConfigBase adConfig, AdFormat adFormat, ReflectionId reflectionId, @Nullable EventBus eventBus) {
        super(containerClasses, eventBus);
        setContainerRef(new WeakReference<>(adRef));
        this.adData = adData;
        this.adConfig = adConfig;
        // The extractor is keyed by the mediator SDK from adData, not by GAM.
        this.gamAdapter = new JsonAdDataExtractor(adConfig, adData.getAdSdk(), adFormat, reflectionId);


    }

    @Override
    public void release() {
        super.release();
        cachedMarkup = null;
        adData.release();
    }

    @Nullable
    @Override
    public String getHtml() {
        return null;
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return gamAdapter != null ? gamAdapter.getAdSlot() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return gamAdapter;
    }

    @Nullable
    @Override
    public NativeAdType getAdFormatType() {
        return gamAdapter.getMetaDataSource();
    }

    @Override
    public void onStop() {

    }

    @Override
    @Nullable
    public String getCreativeId() {
        return adData.getAdId();
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        return adData.getAdSizeOrDefault(AdFormat.REWARDED);
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The extractor gets the container reference only when one is set.
        if (gamAdapter != null && getContainerRef() != null) {
            gamAdapter.setAdView(getContainerRef());
        }
        // Clearing the cache makes the next getAdId resolve again for the newly loaded ad.
        cachedMarkup = null;
    }

    @Override
    @NonNull
    public AdSdk getMediatorSdk() {
        return adData.getAdSdk();
    }

    @NonNull
    @Override
    public String getAdId(Object adRef) {
        // An empty string counts as not cached, so a lookup that gave "" is tried again.
        if (!TextUtils.isEmpty(cachedMarkup)) {
            return cachedMarkup;
        }
        String rawMarkup = adConfig.resolveCid(adRef, getMediatorSdk(), AdFormat.REWARDED);
        if (rawMarkup != null) {
            // When parsing finds nothing, the cache becomes null and the next call retries. When
            // resolveCid returns null, the cache is left unchanged.
            cachedMarkup = parseCreativeId(rawMarkup);
        }
        return cachedMarkup;
    }

    @Nullable
    public final String parseCreativeId(@NonNull String rawMarkup) {
        // The pattern is compiled on each call from the current config, so a regex change takes
        // effect at the next lookup.
        Pattern pattern = Pattern.compile(adConfig.getCurrentConfig().getReg());
        final Matcher matcher = pattern.matcher(rawMarkup);
        if (matcher.find()) {
            if (matcher.group(0) != null) {
                // Expects the configured regex to match a "key=value" token and returns the part
                // after the first "="; for example, "crid=123" gives "123". A match with no "="
                // gives null.
                String[] parts = matcher.group(0).split("=");
                // split breaks at every "=", so a match "k=a=b" yields "a", not "a=b".
                return parts.length > 1 ? parts[1] : null;
            }
        }
        return null;
    }

}
