/*
 * Exposes one loaded ad's identifiers and markup to the verification code from two sources. The
 * mediator's ad info supplies the placement, ad id, format size, mediating SDK and view group. A
 * metadata extractor receives the loaded view in onAdLoaded and supplies the markup, creative id
 * and format type. The parent object is held only weakly, as the container.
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

public class InMobiAdapter2 extends ActivityAwareAdHandler implements AdAdapter2 {


	public final MediatorExtraData adInfo;
	public final AdMetaDataExtractor<Object> metaDataExtractor;

	public InMobiAdapter2(Object parent,
						  @Nullable List<String> activityClasses,
						  MediatorExtraData adInfo,
						  @Nullable EventBus eventBus,
						  AdMetaDataExtractor<Object> metaDataExtractor) {
		super(activityClasses, eventBus);
		setContainerRef(new WeakReference<>(parent));
		this.adInfo = adInfo;
		this.metaDataExtractor = metaDataExtractor;
	}


	@Override
	public void onAdLoaded(@Nullable Object adView) {
		// Each load replaces the extractor's view with a weak reference, so this adapter does not
		// keep the view alive.
		metaDataExtractor.setAdView(new WeakReference<>(adView));
	}

	@Override
	public void release() {
		// The superclass is released first, then the extractor and the ad info; the fields
		// themselves are not nulled.
		super.release();
		metaDataExtractor.release();
		adInfo.release();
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
		if (adInfo.getAdObject() instanceof ViewGroup) {
			return (ViewGroup) adInfo.getAdObject();
		}
		return null;
	}

	@NonNull
	@Override
	public String getAdUnitId() {
		return adInfo.getPlacementId();
	}

	@Nullable
	@Override
	public AdViewHolder getExtractor() {
		return metaDataExtractor;
	}

	@Nullable
	@Override
	public NativeAdType getAdFormatType() {
		return metaDataExtractor.getMetaDataSource();
	}

	@Nullable
	@Override
	public String getAdMarkup() {
		return metaDataExtractor.getAdSlot();
	}

	@Nullable
	@Override
	public String getCreativeId() {
		return metaDataExtractor.getCreativeId();
	}

	@Nullable
	@Override
	public String getInstanceId() {
		return adInfo.getAdId();
	}

	@NonNull
	@Override
	public AdFormatInfo getAdFormatInfo() {
		// Passes AdFormat.REWARDED to the ad info as the fallback format.
		return adInfo.getAdSizeOrDefault(AdFormat.REWARDED);
	}

	@NonNull
	@Override
	public AdSdk getMediatorSdk() {
		return adInfo.getAdSdk();
	}

	@Nullable
	@Override
	public String getAdId(@Nullable Object ad) {
		// Bid data wins when getBidDataIfSame returns non-empty text for the mediating SDK and
		// AdSdk.INMOBI; a null or empty result falls back to the extractor's name. On a hit the
		// lookup runs twice.
		if (!TextUtils.isEmpty(adInfo.getBidDataIfSame(getMediatorSdk(), getAdSdk())))
			return adInfo.getBidDataIfSame(getMediatorSdk(), getAdSdk());
		return metaDataExtractor.getExtractorName();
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
}
