package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdColonyBannerAdapter4 extends BaseAdapter {

    public final AdColonyBannerAdapter5 helper;
    public WeakReference<Object> adRef = null;
    public WeakReference<ViewGroup> containerRef = null;
    public final MediatorExtraData adInfo;


    public AdColonyBannerAdapter4(Object ad, ViewGroup container, MediatorExtraData adInfo) {
        adRef = new WeakReference<>(ad);
        containerRef = new WeakReference<>(container);
        this.adInfo = adInfo;
        helper = new AdColonyBannerAdapter5(adInfo.getAdSdk());
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        helper.setAdView(adRef);
    }

    @Override
    public void onAdRefresh() {
    }

    @Override
    public void handleAdActivity(Activity activity) {
    }

    @Override
    public AdFormatInfo getFormat(){
        return adInfo.getAdSizeOrDefault(AdFormat.BANNER);
    }

    @Override
    public @Nullable ViewGroup getContainer() {
        if (adInfo.getAdObject() instanceof ViewGroup) {
            return (ViewGroup) adInfo.getAdObject();
        }
        return null;
    }

    @Override
    public AdSdk getSdkType() {
        return adInfo.getAdSdk();
    }

    @Override
    public @NonNull String getAdUnitId() {
        return adInfo.getPlacementId();
    }


    @Override
    public @Nullable String getBidResponse() {
        return null;
    }

    @Override
    public @Nullable AdViewHolder getAdBase() {
        return helper;
    }

    @Override
    public @Nullable String getAdContent() {
        return helper.getAdUrl();
    }

    @Override
    public @Nullable String getAdSessionId() {
        return helper.getAdSessionId();
    }

    @Override
    public @Nullable String getPlacement() {
        return adInfo.getAdId();
    }

    @Override
    public @NonNull String resolveAdId(@Nullable Object ad) {
        if (!TextUtils.isEmpty(adInfo.getBidDataIfSame(getSdkType(), getAdSdk()))) {
            return adInfo.getBidDataIfSame(getSdkType(), getAdSdk());
        }
        return helper.getRawCreativeId();
    }

    @Override
    public void destroy() {
        helper.clearAdView();
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Override
    public void release() {
        adRef.clear();
        adInfo.release();
    }
}
