/*
 * Holds what is known about one Fyber banner: the mediation extra data, a weak reference to its
 * container, and a BannerController that reads ad details through a fixed set of reflection ids.
 * Most getters answer either from the controller (spot id, creative id, ad-spot key, metadata
 * source, ad spot) or from the extra data (placement, ad id, size, mediator). onAdLoaded hands the
 * loaded ad to the controller as a weak reference, and onStop destroys the controller. release
 * detaches the container's hierarchy listener and then clears the reference, the controller and
 * the extra data.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.lang.ref.WeakReference;

public class FyberBannerAdapter extends BaseAdapter implements AdAdapter2 {

    public final MediatorExtraData adUnit;
    /**
     * Weak so this adapter does not keep the container alive; once it is collected, getViewGroup
     * returns null.
     */
    public final WeakReference<Object> viewRef;
    public final BannerController controller;

    public FyberBannerAdapter(final Object container, final MediatorExtraData adUnit, final BannerControllerFactory controllerFactory) {
        this.viewRef = new WeakReference<>(container);
        this.adUnit = adUnit;
        // The placement value is looked up in the extra data under a mediator-dependent key. For
        // example, a MAX-mediated banner reads "placement_id", while a banner under any other
        // mediator reads "spotId".
        this.controller = new BannerController(controllerFactory,
                adUnit.getAdSdk(),
                AdFormat.BANNER,
                adUnit.getValue(getPlacementKey(adUnit.getAdSdk())),
                new FyberReflectionIds(
                        ReflectionId.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        ReflectionId.FYBER_BANNER_CID,
                        ReflectionId.FYBER_BANNER_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        ReflectionId.FYBER_BANNER_FULL_SCREEN_UNIT_CONTROLLER,
                        ReflectionId.FYBER_BANNER_INNER_ACTIVE_AD_SPOT,
                        ReflectionId.FYBER_BANNER_VAST_TAG,
                        ReflectionId.FYBER_BANNER_VAST_ESCAPED_TAG,
                        ReflectionId.UNCACHEABLE,
                        ReflectionId.FYBER_BANNER_TNS_RESPONSE
                ));
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }


    @Override
    public void onStop() {
        this.controller.destroy();
    }

    @Override
    public void observeForegroundActivity() {
    }


    @Override
    @Nullable
    public ViewGroup getViewGroup() {
        // Returns null both when the referent is gone and when it is some object other than a
        // ViewGroup.
        if (viewRef.get() instanceof ViewGroup) {
            return (ViewGroup) viewRef.get();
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
    public NativeAdType getAdFormatType() {
        return controller.getMetaDataSource();
    }

    @Override
    public @Nullable String getHtml() {
        return null;
    }

    @Override
    public @Nullable String getTag() {
        return null;
    }

    @Override
    @Nullable
    public String getInstanceId() {
        return this.controller.getSpotId();
    }

    @Override
    @Nullable
    public String getAdMarkup() {
        return controller.getCreativeId();
    }


    @Override
    @Nullable
    public String getCreativeId() {
        return adUnit.getAdId();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Wrapped weakly, so the controller does not keep the ad alive; a null ad stores an empty
        // reference.
        this.controller.setAdView(new WeakReference<>(ad));
    }

    @Override
    @NonNull
    public AdFormatInfo getAdFormatInfo() {
        return adUnit.getAdSizeOrDefault(AdFormat.BANNER);
    }

    @Override
    @NonNull
    public AdSdk getMediatorSdk() {
        return adUnit.getAdSdk();
    }


    @Nullable
    public InneractiveAdSpot getInneractiveSpot() {
        return this.controller.getAdSpot();
    }

    @Override
    public void release() {
        // The hierarchy-change listener is removed while the container is still reachable; after
        // viewRef.clear() there would be no way to reach it.
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
        }
        viewRef.clear();
        controller.clear();
        adUnit.release();
    }

    @Override
    @Nullable
    public String getAdId(@Nullable Object ad) {
        // The ad argument is ignored; the id always comes from the controller's ad-spot key.
        return controller.getAdSpotKey();
    }

    // Extra-data key that holds the Fyber placement for the given mediator
    public final String getPlacementKey(AdSdk adSdk) {
        // Only MAX maps to "placement_id"; every other AdSdk value, FYBER included, falls to
        // "spotId". The constructor calls this, and it reads no instance fields, so it is safe to
        // use before they are assigned.
        switch (adSdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }
}
