/*
 * Describes one Mintegral interstitial for the ad-tracking layer by pairing the mediation extra
 * data with a MintegralAdData controller tied to the Mintegral interstitial reflection id. The
 * container goes to the activity-aware base class as a weak reference. Getters answer either from
 * the controller or from the extra data. onAdLoaded stores the ad weakly and onStop clears it,
 * while release tears down the base, then the controller, then the extra data.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class MintegralInterstitialAdapter extends ActivityAwareAdHandler implements AdAdapter2 {

    public final MintegralAdData controller;
    public final MediatorExtraData adUnit;

    public MintegralInterstitialAdapter(Object container, @Nullable final List<String> activityList, final MediatorExtraData data, final MintegralConfig controllerFactory, @Nullable final EventBus eventBus) {
        super(activityList, eventBus);
        // Only the base class keeps the container; this class never reads it.
        setContainerRef(new WeakReference<>(container));
        this.adUnit = data;
        controller = new MintegralAdData(controllerFactory, data.getAdSdk(),
                AdFormat.INTERSTITIAL,
                ReflectionId.MINTEGRAL_INTERSTITIAL_OBJECT);
    }

    @Override
    public void release() {
        super.release();
        controller.release();
        adUnit.release();
    }

    @Override
    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }


    @Override
    public void onStop() {
        this.controller.clearAdView();
    }

    @Override
    public CreativeType3 getState() {
        return this.controller.getPlatform();
    }

    @Override
    @Nullable
    public NativeAdType getAdFormatType() {
        return NativeAdType.INTERSTITIAL_AD_JSON;
    }


    @Override
    @Nullable
    public ViewGroup getViewGroup() {
        // The view group comes from the extra data's ad object, not from the container passed to
        // the constructor.
        if (adUnit.getAdObject() instanceof ViewGroup) {
            return (ViewGroup) adUnit.getAdObject();
        }
        return null;
    }

    @Override
    @NonNull
    public String getAdUnitId() {
        return adUnit.getPlacementId();
    }


    @Override
    @Nullable
    public AdViewHolder getExtractor() {
        return this.controller;
    }

    @Override
    @Nullable
    public String getAdMarkup() {
        return this.controller.getAdSlot();
    }

    @Override
    @Nullable
    public String getCreativeId() {
        return controller.getCreativeId();
    }

    @Override
    @Nullable
    public String getTag() {
        // The tag reports the extra data's ad id.
        return adUnit.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Held weakly by the controller; onStop clears this view again.
        this.controller.setAdView(new WeakReference<>(ad));
    }

    @Override
    @NonNull
    public AdFormatInfo getAdFormatInfo() {
        return adUnit.getAdSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    @NonNull
    public AdSdk getMediatorSdk() {
        return adUnit.getAdSdk();
    }

    @Override
    @NonNull
    public String getAdId(@Nullable Object ad) {
        // The ad argument is ignored. Non-empty bid data from getBidDataIfSame for the mediator
        // and MINTEGRAL pair is returned first; a null or empty result falls back to the
        // controller's extractor name.
        if (!TextUtils.isEmpty(adUnit.getBidDataIfSame(getMediatorSdk(), getAdSdk())))
            return adUnit.getBidDataIfSame(getMediatorSdk(), getAdSdk());
        return controller.getExtractorName();
    }

    @Override
    public @Nullable String getInstanceId() {
        return null;
    }

    @Override
    public @Nullable String getHtml() {
        return null;
    }

}
