/*
 * Adapts a Facebook native ad, reached through a mediation wrapper, to the BaseAdInfo contract.
 * Identity values come from MediatorExtraData, while the ad view and creative id come from a
 * FacebookNativeJsonAd built for the native format. onAdLoaded gives the ad object to that
 * controller and onStop clears it, so creative data depends on an ad having been loaded. Markup,
 * tag, view group and HTML are always null for this adapter.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeAdapter2 extends BaseAdInfo {

    public final MediatorExtraData adWrapper;
    public final FacebookNativeJsonAd controller;

    public FacebookNativeAdapter2(MediatorExtraData adWrapper) {
        this.adWrapper = adWrapper;

        // The controller is tied to the mediator SDK reported by the wrapper, and it extracts data
        // using the Facebook native JSON reflection id.
        controller = new FacebookNativeJsonAd(
                adWrapper.getAdSdk(),
                AdFormat.NATIVE,
                ReflectionId.FACEBOOK_NATIVE_JSON);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public void onStop() {
        controller.clearAdView();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        // The ad unit id comes from the wrapper's placement id, and getInstanceId returns the
        // wrapper's ad id. The two are crossed, so keep them paired if either one changes.
        return adWrapper.getPlacementId();
    }

    @Nullable
    @Override
    public AdViewHolder<?> getExtractor() {
        return controller;
    }

    @Override
    public NativeAdType getAdFormatType() {
        return NativeAdType.NATIVE_AD;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return controller.getCreativeId();
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return adWrapper.getAdId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        return adWrapper.getAdSizeOrDefault(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adWrapper.getAdSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The loaded ad is wrapped weakly, so the controller does not keep it alive.
        controller.setAdView(new WeakReference<>(adObject));
    }

    @Override
    public void observeForegroundActivity() {
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object adObject) {
        // The argument is ignored; the id is the controller's extractor name.
        return controller.getExtractorName();
    }

    @Override
    public @Nullable String getTag() {
        return null;
    }

    @Override
    public void release() {
        // The controller is released before the wrapper.
        controller.release();
        adWrapper.release();
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        return null;
    }

    @Nullable
    @Override
    public String getHtml() {
        return null;
    }

}
