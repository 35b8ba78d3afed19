/*
 * Native ad info for one network. It keeps a weak reference to the native view, the mediation's
 * MediatorExtraData, and a MintegralAdData built from the shared native config. onAdLoaded passes
 * the view to the data holder, and the creative, instance and ad id getters read from it. release
 * detaches the view's hierarchy listener and releases both holders. The activity and foreground
 * hooks do nothing.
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

public class MintegralNativeAd extends BaseAdInfo {

    public final WeakReference<Object> adRef;
    public final MediatorExtraData adInfo;
    public final MintegralAdData nativeAd;

    public MintegralNativeAd(Object nativeView, MediatorExtraData mediatorExtraData) {
        this.adRef = new WeakReference<>(nativeView);
        this.adInfo = mediatorExtraData;
        this.nativeAd = new MintegralAdData(
                (NativeAdConfig2) AdapterManager.getDefaultInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.NATIVE),
                mediatorExtraData.getAdSdk(),
                AdFormat.NATIVE,
                ReflectionId.MINTEGRAL_NATIVE_OBJECT
        );
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public void onStop() {
        nativeAd.clearAdView();
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        // Uses the mediator's ad object, not adRef, so the result does not depend on the view
        // passed at construction.
        if (adInfo.getAdObject() instanceof ViewGroup) {
            return (ViewGroup) adInfo.getAdObject();
        }

        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return nativeAd;
    }

    @Override
    public NativeAdType getAdFormatType() {
        return NativeAdType.NATIVE_AD;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // Reads the holder's creativeId field directly, while getInstanceId calls the holder's
        // getCreativeId method; these are two different members.
        return nativeAd.creativeId;
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return nativeAd.getCreativeId();
    }

    @Nullable
    @Override
    public String getTag() {
        return adInfo.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object nativeView) {
        // A new weak reference is made on each load, so the holder tracks the most recent view.
        nativeAd.setAdView(new WeakReference<>(nativeView));
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        return adInfo.getAdSizeOrDefault(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getAdSdk();
    }

    @Override
    public void observeForegroundActivity() {
    }

    @Override
    public void release() {
        // The hierarchy listener is removed only if the view is still alive and is a ViewGroup;
        // the reference is then cleared in every case.
        if (adRef.get() != null) {
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            }
        }
        adRef.clear();
        nativeAd.release();

        adInfo.release();
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object nativeView) {
        // Bid data wins when non-empty; null or "" falls through to the holder's extractor name.
        if (!TextUtils.isEmpty(adInfo.getBidDataIfSame(getMediatorSdk(), getAdSdk()))) {
            return adInfo.getBidDataIfSame(getMediatorSdk(), getAdSdk());
        }
        return nativeAd.getExtractorName();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        // This format has no markup or HTML to report.
        return null;
    }

    @Nullable
    @Override
    public String getHtml() {
        return null;
    }
}
