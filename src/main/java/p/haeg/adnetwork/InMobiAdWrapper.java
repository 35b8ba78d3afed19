/*
 * Presents an InMobi ad through the AdAdapter2 interface. The ad object is held weakly as the
 * container. Queries about format, markup, creative id, ad unit and view are answered from the
 * mediator data or the metadata extractor. release frees the base state, then the extractor, then
 * the data. Load and stop callbacks do nothing, and tag and HTML are always null.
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

public class InMobiAdWrapper extends ActivityAwareAdHandler implements AdAdapter2 {

    public final AdMetaDataExtractor<Object> adHolder;
    public final MediatorExtraData adData;

    public InMobiAdWrapper(@NonNull Object adObject,
                           @Nullable List<String> pids,
                           @NonNull MediatorExtraData adData,
                           @Nullable EventBus dispatcher,
                           @NonNull AdMetaDataExtractor<Object> adHolder) {
        super(pids, dispatcher);
        setContainerRef(new WeakReference<Object>(adObject));
        this.adData = adData;
        this.adHolder = adHolder;
    }

    @Override
    public void release() {
        super.release();
        adHolder.release();
        adData.release();
    }

    @Override
    public void onAdLoaded(@Nullable Object object) {

    }

    @Override
    public void onStop() {

    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public String getHtml() {
        return null;
    }

    @Nullable
    @Override
    public AdViewHolder getExtractor() {
        return adHolder;
    }

    @Nullable
    @Override
    public NativeAdType getAdFormatType() {
        return adHolder.getMetaDataSource();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adHolder.getAdSlot();
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        // INTERSTITIAL is the format passed as the default to getAdSizeOrDefault.
        return adData.getAdSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return adData.getAdId();
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object o) {
        // Bid data for this mediator and InMobi pair wins when it is non-empty. A null or empty
        // value falls back to the extractor name.
        if ( !TextUtils.isEmpty ( adData.getBidDataIfSame ( getMediatorSdk(), getAdSdk() ) ) ) {
            return adData.getBidDataIfSame ( getMediatorSdk(), getAdSdk() );
        }
        return adHolder.getExtractorName();
    }

    @NonNull
    @Override
    public AdSdk getMediatorSdk() {
        return adData.getAdSdk();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adHolder.getCreativeId();
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        // A view is returned only when the stored ad object is a ViewGroup. Any other object, or
        // null, gives null.
        if ( adData.getAdObject() instanceof ViewGroup ) {
            return ( ViewGroup ) adData.getAdObject();
        }
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

}
