/*
 * Wraps a GAM banner for the reporting pipeline. Placement, creative id, size and mediator come
 * from the mediator data; format type and markup come from the optional loader. onAdLoaded hands
 * the weakly held view to the loader and caches any matching bid data. getAdId then resolves an id
 * in a fixed order, stores it in cachedAdId and returns it on later calls. release detaches the
 * hierarchy listener and clears the cached id and the mediator data.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamAdWrapper extends BaseAdapter implements AdAdapter2 {

    public final MediatorExtraData adData;
    public final AdMetaDataExtractor<Object> adLoader;
    public final GamBannerConfig adIdResolver;
    /**
     * Held weakly so this wrapper does not keep the banner view alive.
     */
    public final WeakReference<Object> adRef;

    public String cachedAdId;
    /**
     * When true, getAdId asks the loader for an id before falling back to regex parsing of
     * resolved bid data.
     */
    public Boolean useCachedAdId = false;


    public GamAdWrapper(Object bannerAdView, MediatorExtraData adData, GamBannerConfig adIdResolver, AdMetaDataExtractor<Object> loader, boolean useCachedAdId) {
        adRef = new WeakReference<>(bannerAdView);
        this.adData = adData;
        this.adIdResolver = adIdResolver;
        this.adLoader = loader;
        this.useCachedAdId = useCachedAdId;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Currently not used
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return adLoader;
    }

    @Nullable
    @Override
    public NativeAdType getAdFormatType() {
        return adLoader != null ? adLoader.getMetaDataSource() : null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adLoader != null ? adLoader.getAdSlot() : null;
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adData.getAdId();
    }

    @Nullable
    @Override
    public String getHtml() {
        return null;
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        return adData.getAdSizeOrDefault(AdFormat.BANNER);
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        if (adLoader != null) {
            adLoader.setAdView(adRef);
        }
        // Stores whatever getBidDataIfSame returns for this mediator and GAM; a non-empty value
        // short-circuits every later getAdId call.
        cachedAdId = adData.getBidDataIfSame(getMediatorSdk(), getAdSdk());
    }

    @Override
    public void observeForegroundActivity() {

    }

    @Nullable
    @Override
    public String getInstanceId() {
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        return adData.getAdObject() instanceof ViewGroup ? (ViewGroup) adData.getAdObject() : null;
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adData.getAdSdk();
    }


    @Override
    public void onStop() {
    }

    @Override
    public void release() {
        // The listener is only cleared on a ViewGroup, and the reference is only cleared in that
        // branch.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            adRef.clear();
        }
        cachedAdId = null;
        adData.release();
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object ad) {
        // The order is: cached id, then the loader's extractor name when useCachedAdId is set,
        // then the resolver's bid data parsed by parseAdId. An empty string is returned when all
        // three fail, so the result is never null.
        if (!TextUtils.isEmpty(cachedAdId)) {
            return cachedAdId;
        }
        if (useCachedAdId) {
            cachedAdId = adLoader.getExtractorName();
        }
        if (!TextUtils.isEmpty(cachedAdId)) {
            return cachedAdId;
        }
        // Without a resolver, or when it returns null, cachedAdId keeps its earlier value.
        String bidData = adIdResolver != null ? adIdResolver.resolveCid(ad, getMediatorSdk(), AdFormat.BANNER) : null;
        if (bidData != null) {
            cachedAdId = parseAdId(bidData);
        }
        if (!TextUtils.isEmpty(cachedAdId)) {
            return cachedAdId;
        }
        return "";
    }

    @Nullable
    public final String parseAdId(@NonNull String bidData) {

        // The first regex match is split on "=", and the text after the first "=" is returned; a
        // match "cid=abc" gives "abc". A match with no "=" throws on index 1, which is logged and
        // yields null.
        Matcher matcher = Pattern.compile(adIdResolver.getCurrentConfig().getReg()).matcher(bidData);
        try {
            if (matcher.find() && matcher.group(0) != null) {
                return matcher.group(0).split("=")[1];
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }
}
