/*
 * Answers AdAdapter2 queries for an INMOBI ad by delegating to the MediatorExtraData and the
 * metadata extractor given at construction. The ad object itself is held only through a weak
 * reference, and release detaches, clears and releases everything it holds. The activity and stop
 * hooks do nothing, and instance id and HTML are always null.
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

public class InMobiAdapter extends BaseAdapter implements AdAdapter2 {

	/**
	 * Weak reference, so this adapter does not keep the ad alive. After release or garbage
	 * collection, get() returns null.
	 */
	public final WeakReference<Object> adRef;

	public final AdMetaDataExtractor<Object> listener;
	public final MediatorExtraData data;

	public InMobiAdapter(Object adRef, MediatorExtraData data, AdMetaDataExtractor<Object> listener) {
		this.adRef = new WeakReference<>(adRef);
		this.data = data;
		this.listener = listener;
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void observeForegroundActivity() {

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
	public ViewGroup getViewGroup() {
		// Reads the ad object from data, not from adRef. Any non-ViewGroup object yields null.
		return data.getAdObject() instanceof ViewGroup ? (ViewGroup) data.getAdObject() : null;
	}

	@NonNull
	@Override
	public String getAdUnitId() {
		return data.getPlacementId();
	}

	@Nullable
	@Override
	public AdViewHolder<?> getExtractor() {
		return listener;
	}

	@Nullable
	@Override
	public NativeAdType getAdFormatType() {
		// getExtractor returns listener, so this is null exactly when listener is null.
		return getExtractor() != null ? listener.getMetaDataSource() : null;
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
	public String getAdMarkup() {
		// Returns the listener's ad slot as the markup.
		return listener.getAdSlot();
	}

	@Nullable
	@Override
	public String getCreativeId() {
		// Returns the listener's creative id.
		return listener.getCreativeId();
	}

	@Nullable
	@Override
	public String getTag() {
		return data.getAdId();
	}

	@Override
	public void onAdLoaded(@Nullable Object cachedBanner) {
		// The loaded object is passed on weakly, so the extractor does not keep it alive.
		listener.getBannerMetaData(new WeakReference<>(cachedBanner));
	}

	@NonNull
	@Override
	public AdFormatInfo getAdFormatInfo() {
		// Falls back to BANNER format info when data carries no size.
		return data.getAdSizeOrDefault(AdFormat.BANNER);
	}

	@NonNull
	@Override
	public AdSdk getMediatorSdk() {
		return data.getAdSdk();
	}

	@Override
	public void release() {
		// Removes the hierarchy listener before clearing the reference. After clear() the view
		// could no longer be reached to detach it.
		if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
			((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
		}
		adRef.clear();
		listener.release();
		data.release();
	}

	@Nullable
	@Override
	public String getAdId(@Nullable Object condition) {
		// Uses the value getBidDataIfSame returns for the mediator SDK and INMOBI when it is
		// non-empty. For null or "", the extractor's name is returned instead.
		if (!TextUtils.isEmpty(data.getBidDataIfSame(getMediatorSdk(), getAdSdk()))) {
			return data.getBidDataIfSame(getMediatorSdk(), getAdSdk());
		} else {
			return listener.getExtractorName();
		}
	}
}
