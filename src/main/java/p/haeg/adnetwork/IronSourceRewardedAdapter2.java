/*
 * Answers AdAdapter2 queries for a rewarded ad from adInstance and the metadata extractor. The ad
 * object is stored through setContainerRef as a weak reference. isActive reports whether the
 * adapter applies: the mediator is IRONSOURCE or LEVELPLAY, or alwaysRewarded forces it. Most
 * listener uses are null-checked, and release releases the parent, then the listener, then
 * adInstance.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class IronSourceRewardedAdapter2 extends ActivityAwareAdHandler implements AdAdapter2 {

	public final AdMetaDataExtractor<Object> listener;
	public final MediatorExtraData adInstance;
	/**
	 * When true, isActive returns true whatever the mediator SDK is.
	 */
	public final boolean alwaysRewarded;

	public IronSourceRewardedAdapter2(
			Object adRef,
			@Nullable List<String> identifierList,
			MediatorExtraData adInstance,
			@Nullable EventBus session,
			AdMetaDataExtractor<Object> listener,
			boolean alwaysRewarded
	) {
		super(identifierList, session);
		setContainerRef(new WeakReference<>(adRef));
		this.adInstance = adInstance;
		this.listener = listener;
		this.alwaysRewarded = alwaysRewarded;
	}

	@Override
	public boolean isActive() {
		// Example: a mediator of ADMOB with alwaysRewarded false gives false. The same mediator
		// with alwaysRewarded true gives true.
		return getMediatorSdk() == AdSdk.IRONSOURCE || getMediatorSdk() == AdSdk.LEVELPLAY || alwaysRewarded;
	}

	@NonNull
	@Override
	public String getAdId(@Nullable Object condition) {
		// An empty string, not null, when there is no listener, which keeps the @NonNull return.
		return listener != null ? listener.getExtractorName() : "";
	}

	@Override
	public void onStop() {
		if (listener != null) {
			listener.clearAdView();
		}
	}

	@NonNull
	@Override
	public CreativeType3 getState() {
		// Unlike most methods here, this one dereferences listener without a check, so it requires
		// a non-null listener. onAdLoaded does the same.
		return listener.getPlatform();
	}

	@NonNull
	@Override
	public AdSdk getAdSdk() {
		return AdSdk.IRONSOURCE;
	}

	@NonNull
	@Override
	public String getAdUnitId() {
		return adInstance.getPlacementId();
	}

	@Nullable
	@Override
	public AdViewHolder<?> getExtractor() {
		return listener;
	}

	@Nullable
	@Override
	public NativeAdType getAdFormatType() {
		return listener != null ? listener.getMetaDataSource() : null;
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
		return listener != null ? listener.getAdSlot() : null;
	}

	@Nullable
	@Override
	public String getCreativeId() {
		// The creative id comes from adInstance's ad id, not from the extractor.
		return adInstance.getAdId();
	}

	@Override
	public void onAdLoaded(@Nullable Object cachedBanner) {
		listener.getBannerMetaData(new WeakReference<>(cachedBanner));
	}

	@Nullable
	@Override
	public String getTag() {
		return null;
	}

	@NonNull
	@Override
	public AdFormatInfo getAdFormatInfo() {
		// Falls back to REWARDED format info when adInstance carries no size.
		return adInstance.getAdSizeOrDefault(AdFormat.REWARDED);
	}

	@NonNull
	@Override
	public AdSdk getMediatorSdk() {
		return adInstance.getAdSdk();
	}

	@Override
	public void release() {
		// The parent is released first. adInstance is released without a null check, so it must be
		// non-null.
		super.release();
		if (listener != null) {
			listener.release();
		}
		adInstance.release();
	}
}
