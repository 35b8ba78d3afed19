/*
 * Adapts a Chartboost banner to the common ad-adapter interface. It holds the ad weakly and keeps
 * the mediator data for placement, creative id, size and mediator SDK. Markup and creative-id
 * extraction go to a ChartboostDataAdapter built from the network config. onAdLoaded hands the
 * weak ad reference to that data adapter, and release clears the reference and releases the
 * mediator data. The activity and stop callbacks do nothing.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostBannerAd extends BaseAdapter implements AdAdapter2 {

    /**
     * Weak, so this adapter does not keep the banner alive.
     */
    public final WeakReference<Object> adReference;

    public final ChartboostDataAdapter adapter;
    public final MediatorExtraData adInfo;

    public ChartboostBannerAd(Object ad, MediatorExtraData adInfo, AdNetworkConfig6 adNetworkConfig) {
        this.adReference = new WeakReference<>(ad);
        this.adInfo = adInfo;
        this.adapter = new ChartboostDataAdapter(adNetworkConfig);
    }

    @Override
    public void onStop() {

    }

    public void onAdHidden() {

    }

    @Override
    public void observeForegroundActivity() {
    }

    @Override
    public void onActivityResumed(Activity actualActivity) {

    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk. CHARTBOOST;
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        // The view comes from the mediator data's ad object, not from adReference. Anything that
        // is not a ViewGroup yields null.
        if( adInfo.getAdObject() instanceof ViewGroup ){
            return (ViewGroup) adInfo.getAdObject();
        }
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return this.adInfo.getPlacementId();
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return adapter;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        if (adapter == null) {
            return null;
        }
        return adapter.getData();
    }

    @Override
    public @Nullable String getTag() {
        return null;
    }

    /**
     * Read from the mediator data, whereas getAdId returns the id extracted by the data adapter.
     */
    @Nullable
    @Override
    public String getCreativeId() {
        return adInfo.getAdId();
    }

    /**
     * The argument is ignored; the data adapter gets the reference captured at construction.
     */
    @Override
    public void onAdLoaded(@Nullable Object actualAd) {
        adapter.setAdView(adReference);
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        // The format comes from the mediator data's size, with the BANNER format used when no size
        // is available.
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

    /**
     * actualAd is ignored, and the result is the data adapter's creative id.
     */
    @NonNull
    @Override
    public String getAdId(@Nullable Object actualAd) {
        if (adapter == null) {
            return "";
        }
        return adapter.getCreativeId();
    }

    @Override
    public void release() {
        adReference.clear();
        adInfo.release();
    }
}
