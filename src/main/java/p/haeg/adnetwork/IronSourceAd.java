/*
 * Wraps an ad shown through IronSource or LevelPlay and answers adapter queries by delegating to
 * the mediator data and the metadata extractor given at construction. The ad is held only through
 * a weak container reference. On load, the current activity is passed weakly to the extractor to
 * read banner metadata. onStop clears the extractor's ad view, and release frees the parent, then
 * the extractor, then the mediator data.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class IronSourceAd extends ActivityAwareAdHandler implements AdAdapter2 {
	public final AdMetaDataExtractor<Object> adLoader;
	public final MediatorExtraData adInfo;
	public final boolean vastRequired;

	public IronSourceAd(Object ad, @Nullable List<String> adActivities, MediatorExtraData adInfo, AdMetaDataExtractor<Object> adLoader, @Nullable EventBus eventBus, boolean vastRequired) {
		super(adActivities, eventBus);
		setContainerRef(new WeakReference<Object>(ad));
		this.adInfo = adInfo;
		this.adLoader = adLoader;
		this.vastRequired = vastRequired;
	}


	@NonNull
	@Override
	public String getAdId(@Nullable Object metaData) {
		// The id is the extractor's name; the metaData argument is ignored.
		return adLoader.getExtractorName();
	}

	@Override
	public void onAdLoaded(@Nullable Object ad) {
		// Nothing is read until an activity is known and an extractor was supplied.
		if (getActivity() != null && adLoader != null) {
			adLoader.getBannerMetaData(new WeakReference(getActivity()));
		}
	}


	@Override
	public boolean isActive() {
		// True for IronSource or LevelPlay mediation. When vastRequired is set, it is true for any
		// mediator.
		return getMediatorSdk() == AdSdk.IRONSOURCE || getMediatorSdk() == AdSdk.LEVELPLAY || vastRequired;
	}


	@NonNull
	@Override
	public AdSdk getAdSdk() {
		return AdSdk.IRONSOURCE;
	}

	@Override
	public void onStop() {
		if (adLoader != null) {
			adLoader.clearAdView();
		}
	}

	@NonNull
	@Override
	public AdFormatInfo getAdFormatInfo() {
		// INTERSTITIAL is the fallback format when the mediator data carries no size.
		return adInfo.getAdSizeOrDefault(AdFormat.INTERSTITIAL);
	}

	@NonNull
	@Override
	public String getAdUnitId() {
		return adInfo.getPlacementId();
	}

	@NonNull
	@Override
	public AdSdk getMediatorSdk() {
		return adInfo.getAdSdk();
	}


	@Nullable
	@Override
	public String getInstanceId() {
		// This getter and the next two return null when no extractor was supplied.
		return adLoader != null ? adLoader.getAdId() : null;
	}

	@Nullable
	@Override
	public NativeAdType getAdFormatType() {
		return adLoader != null ? adLoader.getMetaDataSource() : null;
	}

	@Nullable
	@Override
	public String getAdMarkup() {
		return adLoader != null ? adLoader.getAdSlot() : null;
	}


	@Override
	public void release() {
		super.release();
		adLoader.release();
		adInfo.release();
	}


	@Nullable
	@Override
	public AdViewHolder<?> getExtractor() {
		return adLoader;
	}


	@Nullable
	@Override
	public String getHtml() {
		return null;
	}


	@Nullable
	@Override
	public String getCreativeId() {
		// The creative id comes from the mediator data, while getInstanceId takes its id from the
		// extractor.
		return adInfo.getAdId();
	}

	@Nullable
	@Override
	public String getTag() {
		return null;
	}

}
