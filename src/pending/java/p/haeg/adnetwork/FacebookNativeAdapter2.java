package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Native adapter for the FACEBOOK network. It has no container, markup, subtitle or call-to-action
 * of its own, so those getters always return null.
 */
public class FacebookNativeAdapter2 extends BaseAdInfo {

    public final MediatorExtraData adWrapper;
    public final FacebookNativeJsonAd controller;

    public FacebookNativeAdapter2(MediatorExtraData adWrapper) {
        this.adWrapper = adWrapper;

        // The controller is built once per adapter. Its network comes from the wrapper's SDK,
        // while getAdSdk below always reports FACEBOOK.
        controller = new FacebookNativeJsonAd(
                adWrapper.getAdSdk(),
                AdFormat.NATIVE,
                ReflectionId.FACEBOOK_NATIVE_JSON);
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public void destroyAd() {
        controller.clearAdView();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        // The ad unit id comes from the wrapper's placement id, and getPlacementId returns the
        // wrapper's ad id. The two are crossed, so keep them paired if either one changes.
        return adWrapper.getPlacementId();
    }

    @Nullable
    @Override
    public AdViewHolder<?> getAdController() {
        return controller;
    }

    @Override
    public NativeAdType getAdType2() {
        return NativeAdType.NATIVE_AD;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return controller.getCreativeId();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adWrapper.getAdId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @NonNull
    @Override
    public AdFormatInfo getAdRequest() {
        return adWrapper.getAdSizeOrDefault(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getNetwork() {
        return adWrapper.getAdSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // Only a weak reference to the loaded ad is handed to the controller, so the controller
        // does not keep the ad object alive.
        controller.setAdView(new WeakReference<>(adObject));
    }

    @Override
    public void onAdImpressed() {
    }

    @NonNull
    @Override
    public String getAdPayload(@Nullable Object adObject) {
        // The payload is the controller's extractor name, whatever adObject is passed.
        return controller.getExtractorName();
    }

    @Override
    public @Nullable String getAdSubtitle() {
        return null;
    }

    @Override
    public void resetAd() {
        // The controller is released before the wrapper it was built from.
        controller.release();
        adWrapper.release();
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        return null;
    }

    @Nullable
    @Override
    public String getAdCallToAction() {
        return null;
    }

}
