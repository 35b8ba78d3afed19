package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Mintegral interstitial adapter. The container is held weakly through the base class, which also
 * watches the listed activities.
 */
public class MintegralInterstitialAdapter extends ActivityAwareAdHandler implements AdAdapter2 {

    public final MintegralAdData controller;
    public final MediatorExtraData adUnit;

    public MintegralInterstitialAdapter(Object container, @Nullable final List<String> activityList, final MediatorExtraData data, final InterstitialControllerFactory controllerFactory, @Nullable final EventBus eventBus) {
        super(activityList, eventBus);
        setContainerRef(new WeakReference<>(container));
        this.adUnit = data;
        controller = new MintegralAdData(controllerFactory, data.getAdSdk(),
                AdFormat.INTERSTITIAL,
                ReflectionId.MINTEGRAL_INTERSTITIAL_OBJECT);
    }

    @Override
    public void release() {
        // The base handler is released first, then the controller, then the ad unit data.
        super.release();
        controller.clear();
        adUnit.release();
    }

    @Override
    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }


    @Override
    public void destroyAd() {
        this.controller.destroy();
    }

    @Override
    public CreativeType3 getPlatform() {
        return this.controller.getPlatform();
    }

    @Override
    @Nullable
    public NativeAdType getAdJsonType() {
        return NativeAdType.INTERSTITIAL_AD_JSON;
    }


    @Override
    @Nullable
    public ViewGroup getContainer() {
        // The container is taken from the ad unit's ad object, not from the weak container
        // reference; the result is null when that object is not a view.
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
    public AdViewHolder getController() {
        return this.controller;
    }

    @Override
    @Nullable
    public String getSpotId() {
        return this.controller.getAdSlot();
    }

    @Override
    @Nullable
    public String getAdIdentifier() {
        return controller.getCreativeId();
    }

    @Override
    @Nullable
    public String getPlacement() {
        return adUnit.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // The ad is stored weakly, so this adapter never keeps it alive.
        this.controller.setAdView(new WeakReference<>(ad));
    }

    @Override
    @NonNull
    public AdFormatInfo getAdSettings() {
        return adUnit.getAdSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    @NonNull
    public AdSdk getNetwork() {
        return adUnit.getAdSdk();
    }

    @Override
    @Nullable
    public String getAdSpotKey(@Nullable Object ad) {
        // Bid data is preferred when getBidDataIfSame returns a non-empty value. Otherwise the
        // controller's extractor name is the key.
        if (!TextUtils.isEmpty(adUnit.getBidDataIfSame(getNetwork(), getAdSdk())))
            return adUnit.getBidDataIfSame(getNetwork(), getAdSdk());
        return controller.getExtractorName();
    }

    @Override
    public @Nullable String getBidResponse() {
        return null;
    }

    @Override
    public @Nullable String getAdMarkup() {
        return null;
    }
}
