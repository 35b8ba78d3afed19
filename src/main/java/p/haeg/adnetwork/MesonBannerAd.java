package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Meson banner wrapper: the banner's markup is the string found in the banner under the config's
 * raw key, its creative id the one under the cid key (its pattern's first group when it has one).
 */
public class MesonBannerAd extends BaseAdapter implements AdAdapter2 {

    public final WeakReference<Object> adReference;
    public final MediatorExtraData adInfo;
    @Nullable
    public final MesonBannerAdapter2 config;

    public MesonBannerAd(Object ad, MediatorExtraData adInfo, @Nullable MesonBannerAdapter2 config) {
        this.adReference = new WeakReference<>(ad);
        this.adInfo = adInfo;
        this.config = config;
    }

    @Nullable
    public final String find(@Nullable Object from, @Nullable RefStringConfigAdNetworksDetails details) {
        if (details == null) {
            return null;
        }
        ReflectionResult<String> found = AdMarkupExtractor.INSTANCE.extract(ReflectionId.UNCACHEABLE, from, details.getKey(), details.getMd());
        String value = found == null ? null : found.getValue();
        if (value == null || details.getReg() == null) {
            return value;
        }
        Matcher matcher = Pattern.compile(details.getReg()).matcher(value);
        return matcher.find() ? (matcher.groupCount() > 0 ? matcher.group(1) : matcher.group()) : null;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void observeForegroundActivity() {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MESON;
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        return adReference.get() instanceof ViewGroup ? (ViewGroup) adReference.get() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return config == null ? null : find(adReference.get(), config.rawConfig);
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adInfo.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        return adInfo.getAdSizeOrDefault(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return null;
    }

    @Nullable
    @Override
    public String getHtml() {
        return null;
    }

    @Nullable
    @Override
    public NativeAdType getAdFormatType() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getAdSdk();
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object ad) {
        String creativeId = config == null ? null : find(ad, config.clickIdConfig);
        return creativeId == null ? "" : creativeId;
    }

    @Override
    public void release() {
        adReference.clear();
        adInfo.release();
    }
}
