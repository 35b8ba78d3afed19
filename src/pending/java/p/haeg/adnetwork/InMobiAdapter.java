package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Holds an InMobi ad weakly and passes queries to the mediator data and the content listener.
 */
public class InMobiAdapter extends BaseAdapter implements AdAdapter2 {

	public final WeakReference<Object> adRef;

	public final AdMetaDataExtractor<Object> listener;
	public final MediatorExtraData data;

	public InMobiAdapter(Object adRef, MediatorExtraData data, AdMetaDataExtractor<Object> listener) {
		this.adRef = new WeakReference<>(adRef);
		this.data = data;
		this.listener = listener;
	}

	@Override
	public void onAttachActivity(Activity activity) {

	}

	@Override
	public void onAdStart() {

	}

	@Override
	public void onAdStop() {

	}

	@NonNull
	@Override
	public AdSdk getSdk() {
		return AdSdk.INMOBI;
	}

	@Nullable
	@Override
	public ViewGroup getViewGroup() {
		// Gives a view only when the ad object itself is a ViewGroup; any other type yields null.
		return data.getAdObject() instanceof ViewGroup ? (ViewGroup) data.getAdObject() : null;
	}

	@NonNull
	@Override
	public String getAdUnitId() {
		return data.getPlacementId();
	}

	@Nullable
	@Override
	public AdViewHolder<?> getListener() {
		return listener;
	}

	@Nullable
	@Override
	public NativeAdType getMetadata() {
		return getListener() != null ? listener.getMetaDataSource() : null;
	}

	@Nullable
	@Override
	public String getAdToken() {
		return null;
	}

	@Nullable
	@Override
	public String getAdPayload() {
		return null;
	}

	@Nullable
	@Override
	public String getCreativeId() {
		// Returns the listener's ad slot as the creative id.
		return listener.getAdSlot();
	}

	@Nullable
	@Override
	public String getRequestId() {
		// Returns the listener's creative id as the request id.
		return listener.getCreativeId();
	}

	@Nullable
	@Override
	public String getAdUnitName() {
		return data.getAdId();
	}

	@Override
	public void onAdLoaded(@Nullable Object cachedBanner) {
		listener.getBannerMetaData(new WeakReference<>(cachedBanner));
	}

	@NonNull
	@Override
	public AdFormatInfo getAdFormatInfo() {
		// Falls back to the banner format when the data carries no size.
		return data.getAdSizeOrDefault(AdFormat.BANNER);
	}

	@NonNull
	@Override
	public AdSdk getAdapterSdk() {
		return data.getAdSdk();
	}

	@Override
	public void release() {
		// Removes the hierarchy listener before the reference is cleared, so the view no longer
		// calls back into this adapter.
		if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
			((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
		}
		adRef.clear();
		// The listener and data are used after release in other methods, so no call may follow
		// release.
		listener.release();
		data.release();
	}

	@Nullable
	@Override
	public String getAdLabel(@Nullable Object condition) {
		// Prefers bid data when the adapter SDK and this SDK match, and uses the extractor name
		// otherwise.
		if (!TextUtils.isEmpty(data.getBidDataIfSame(getAdapterSdk(), getSdk()))) {
			return data.getBidDataIfSame(getAdapterSdk(), getSdk());
		} else {
			return listener.getExtractorName();
		}
	}
}
