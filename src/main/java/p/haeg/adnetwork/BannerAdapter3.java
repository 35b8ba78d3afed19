/*
 * Wraps one AppLovin banner for the sessions. The banner object is held weakly, while ids, size
 * and markup come either from the mediator data or from an AppLovinBannerAd that holds the loaded
 * view. onAdLoaded hands the view to that holder and onStop clears it. release detaches the
 * banner's hierarchy listener and clears the reference, the holder and the mediator data, after
 * which the getters that read adRef return null.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerAdapter3 extends BaseAdapter implements AdAdapter2 {

    public final MediatorExtraData adUnit;
    public final AppLovinBannerAd bannerListener;
    /**
     * Held weakly so this wrapper does not keep the banner alive; getViewGroup and release see
     * null once it is collected.
     */
    public final WeakReference<Object> adRef;

    public BannerAdapter3(Object ad, MediatorExtraData adUnit, AppLovinBannerAdapter2 bannerManager) {
        this.adRef = new WeakReference<>(ad);
        this.adUnit = adUnit;
        this.bannerListener = new AppLovinBannerAd(bannerManager, adUnit.getAdSdk());
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // This is always APPLOVIN. getMediatorSdk reports the mediator data's SDK instead, and
        // getAdId branches on that value.
        return AdSdk.APPLOVIN;
    }

    @Override
    public void onStop() {
        bannerListener.clearAdView();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        // Returns null both when the banner was collected and when it is not a ViewGroup.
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
        return bannerListener;
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return bannerListener.getAdMarkup();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adUnit.getAdId();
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

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        bannerListener.setAdView(new WeakReference<>(adView));
    }

    @Override
    public void observeForegroundActivity() {

    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        // Uses the size stored in the mediator data, and falls back to the banner format's
        // default.
        return adUnit.getAdSizeOrDefault(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adUnit.getAdSdk();
    }

    @Override
    public void release() {
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup)adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        bannerListener.clear();
        adUnit.release();
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object placementKey) {
        // The argument is ignored. With MAX mediation the id is the bid data, which
        // MediationAdBase.performAnalysis sets from the network cid or the mediation cid; for any
        // other mediator the id comes from the banner holder.
        if (getMediatorSdk() == AdSdk.MAX) {
            return adUnit.getBidData();
        } else {
            return bannerListener.getAdId();
        }
    }
}
