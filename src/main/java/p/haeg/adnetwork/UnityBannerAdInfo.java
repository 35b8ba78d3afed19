/*
 * Wraps a loaded Unity banner for the SDK's tracking and answers its creative id, tag and format
 * through a UnityBannerHelper built from the Unity banner config. onAdLoaded hands the view to the
 * helper. getCreativeId and getAdId then read the helper's cached id, which onStop and release
 * clear. Markup, HTML, instance id and format type are not offered and stay null.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * The Unity banner wrapper that UnityBannerAd builds: holds the banner weakly, and its
 * UnityBannerHelper reads the creative id and tag from it with the Unity banner config.
 */
public class UnityBannerAdInfo extends BaseAdapter implements AdAdapter2 {

    public final MediatorExtraData adUnit;
    public final UnityBannerHelper bannerHelper;
    /**
     * The banner is held weakly so that this wrapper does not keep it alive; getViewGroup returns
     * null once it is collected or release clears it.
     */
    public final WeakReference<Object> adRef;

    public UnityBannerAdInfo(Object ad, MediatorExtraData adUnit, UnityBannerAdapter config) {
        this.adRef = new WeakReference<>(ad);
        this.adUnit = adUnit;
        // The helper gets the mediator's SDK from the ad unit, while getAdSdk always reports UNITY
        // itself.
        this.bannerHelper = new UnityBannerHelper(config, adUnit.getAdSdk());
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adUnit.getAdSdk();
    }

    @Override
    public void onStop() {
        bannerHelper.clearCache();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void observeForegroundActivity() {
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        // Only a banner that is itself a ViewGroup is returned; any other object gives null.
        return adRef.get() instanceof ViewGroup ? (ViewGroup) adRef.get() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adUnit.getPlacementId();
    }

    @Nullable
    @Override
    public AdViewHolder getExtractor() {
        return bannerHelper;
    }

    @Nullable
    @Override
    public String getTag() {
        return bannerHelper.resolveTag(adRef.get());
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return bannerHelper.getCachedAdId();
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
    public AdFormatInfo getAdFormatInfo() {
        return adUnit.getAdSizeOrDefault(AdFormat.BANNER);
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        bannerHelper.setAdView(new WeakReference<>(adView));
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object objectToSearch) {
        String id = bannerHelper.getCachedAdId();
        // A missing id becomes an empty string to keep the non-null contract; objectToSearch is
        // not searched.
        return id != null ? id : "";
    }

    @Override
    public void release() {
        // Clears the banner reference, then the helper's cache, then the ad unit's own data.
        adRef.clear();
        bannerHelper.clearCache();
        adUnit.release();
    }
}
