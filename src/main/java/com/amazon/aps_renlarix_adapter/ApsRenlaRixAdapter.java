package com.amazon.aps_renlarix_adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsLog;
import com.amazon.aps.ads.listeners.ApsAdListener;
import com.amazon.aps.ads.model.ApsAdFormat;
import com.amazon.aps.bidder.adapter.ApsBidderAdViewAdapter;
import com.amazon.aps.bidder.adapter.ApsBidderAdapter;
import com.amazon.aps.bidder.adapter.ApsBidderInterstitialAdAdapter;
import com.amazon.aps.bidder.adapter.ApsBidderRewardedAdAdapter;
import com.amazon.aps.bidder.listeners.ApsBidderSDKInitializationListener;
import com.amazon.aps.bidder.status.ApsBidderSDKInitializationStatus;
import com.amazon.aps.shared.APSAnalytics;
import com.amazon.aps.shared.ApsMetrics;
import com.amazon.aps.shared.analytics.APSEventSeverity;
import com.amazon.aps.shared.analytics.APSEventType;
import com.amazon.aps.shared.util.APSSharedUtil;
import com.amazon.aps.shared.util.ApsAsyncUtil;
import com.amazon.aps.shared.util.ApsResult;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DtbCommonUtils;
import com.amazon.device.ads.DtbDeviceDataRetriever;
import com.renlarix.sdk.RenlaRix;
import com.renlarix.sdk.RenlaRixBannerAd;
import com.renlarix.sdk.RenlaRixInterstitialAd;
import com.renlarix.sdk.RenlaRixRewardedAd;
import com.renlarix.sdk.internal.RenlaRixBiddingTokenProvider;
import com.renlarix.sdk.internal.RenlaRixBiddingTokenRequest;
import com.renlarix.sdk.internal.TokenGeneratorListener;
import com.renlarix.sdk.internal.bidding.Partner;
import com.renlarix.sdk.privacy.RenlaRixPrivacyPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapter class implementing Amazon adapter interface
 */
public class ApsRenlaRixAdapter extends ApsBidderAdapter implements ApsBidderAdViewAdapter, ApsBidderInterstitialAdAdapter,
    ApsBidderRewardedAdAdapter, ApsRenlaRixAdapterConstant {

  private static final String LOGTAG = ApsRenlaRixAdapter.class.getSimpleName();
  private RenlaRixBannerAd renlaRixBannerAd;
  private RenlaRixInterstitialAd renlaRixInterstitialAd;
  private RenlaRixRewardedAd renlaRixRewardedAd;
  /**
   * Shared by every adapter instance; the token written by one getSignal call is returned by later
   * calls until it is replaced.
   */
  private static ConcurrentHashMap<String, Object> bidderParams = new ConcurrentHashMap<>();
  private static String renlaRixSDKVersion;
  private final static AtomicBoolean isSDKClassAvailable = new AtomicBoolean();
  private final static AtomicBoolean isSDKVersionValid = new AtomicBoolean();

  /**
   * Constructor
   */
  public ApsRenlaRixAdapter() {
    // A flag only ever moves from false to true, so a failed check is retried by the next
    // constructor and a passed one is kept. The version check waits for the class check, so the
    // class is never touched when it is absent.
    if (!isSDKClassAvailable.get()) isSDKClassAvailable.set(checkRenlaRixSDKClassAvailability());
    if (isSDKClassAvailable.get() && !isSDKVersionValid.get()) isSDKVersionValid.set(checkRenlaRixSDKVersion());
    if (isRenlaRixSDKAvailable()) {
      ApsLog.d(LOGTAG, "RenlaRix SDK is available and version is valid");
    }
  }

  /**
   * Returns the live shared map, not a copy; writes through it are seen by every instance.
   */
  static ConcurrentHashMap getBidderParams(){
    return bidderParams;
  }
  /**
   * Checks for the presence of RenlaRix SDK class in the package.
   *
   * It also logs the availability of the RenlaRix SDK through custom metrics.
   *
   * @return true if the RenlaRix SDK class is available, false otherwise.
   */
  private boolean checkRenlaRixSDKClassAvailability() {
    boolean isClassAvailable = APSSharedUtil.isClassExistInPackage(RENLARIX_CLASS_NAME);
    ApsMetrics.customEvent("RENLARIX_SDK_CLASS_CHECK", String.valueOf(isClassAvailable), null);
    return isClassAvailable;
  }

  /**
   * Checks if the RenlaRix SDK version is valid.
   *
   * This method checks if the installed RenlaRix SDK version meets the minimum required version.
   * RenlaRix 1.11.0 or newer is required.
   */
  private boolean checkRenlaRixSDKVersion() {
    boolean isRenlaRixSDKVersionValid = false;
    try {
      // Also cached for getBidderSDKVersion, which returns null until this has run once.
      renlaRixSDKVersion = RenlaRix.getSdkVersion();
      if (DtbCommonUtils.isNullOrEmpty(renlaRixSDKVersion)) {
        return false;
      }
      // RenlaRix 1.11.0 and above is required
      isRenlaRixSDKVersionValid = compareVersions(renlaRixSDKVersion, MIN_REQUIRED_VERSION) >= 0;
    } catch (Exception ignored) {
    }
    return isRenlaRixSDKVersionValid;
  }

  /**
   * Compares two version strings in dot-separated format.
   *
   * This method splits the version strings into individual numerical components and compares each corresponding
   * component. Each component is assumed to be a non-negative integer. The comparison is done lexicographically.
   *
   * For example, comparing "1.11.0z" and "1.10.3" will treat them as "1.11.0" and "1.10.3"
   * <pre>
   * compareVersions("1.10.0", "1.10.0") = 0
   * compareVersions("1.10.0", "1.9.3") = 1
   * compareVersions("1.10.0", "1.11.3") = -1
   * </pre>
   *
   * @param version1 The first version string to compare.
   * @param version2 The second version string to compare.
   * @return A negative integer, zero, or a positive integer as the first version is less than, equal to, or greater than the second version.
   */
  private int compareVersions(String version1, String version2) {
    String[] parts1 = version1.split("\\.");
    String[] parts2 = version2.split("\\.");
    // A missing part counts as 0, so "1.11" equals "1.11.0".
    for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
      // Non-digits are stripped before parsing, so "0z" reads as 0. A part left empty, such as
      // "beta", makes parseInt throw rather than return.
      int part1 = i < parts1.length ? Integer.parseInt(parts1[i].replaceAll("[^0-9]", "")) : 0;
      int part2 = i < parts2.length ? Integer.parseInt(parts2[i].replaceAll("[^0-9]", "")) : 0;
      if (part1 != part2)
        return Integer.compare(part1, part2);
    }
    return 0;
  }

  /**
   * Retrieves the ad size for an APS ad based on its format.
   *
   * @param apsAdFormat The format of the APS ad for which to retrieve the ad size.
   * @return The corresponding RenlaRix ad size, or null if the format is not recognized.
   */
  private RenlaRixBannerAd.AdSize getAdSize(ApsAdFormat apsAdFormat) {
    if (apsAdFormat == null) {
      APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION,
          "RENLARIX: Null AdFormat passed");
      return null;
    }
    switch (apsAdFormat) {
      case BANNER: {
        return RenlaRixBannerAd.AdSize.BANNER_320x50;
      }
      case MREC: {
        return RenlaRixBannerAd.AdSize.BANNER_300x250;
      }
      case LEADERBOARD: {
        return RenlaRixBannerAd.AdSize.BANNER_728x90;
      }
      case BANNER_SMART: {
        // Smart banners pick their size by device: 728x90 on tablets and 320x50 elsewhere.
        return DtbDeviceDataRetriever.isTablet() ? RenlaRixBannerAd.AdSize.BANNER_728x90 : RenlaRixBannerAd.AdSize.BANNER_320x50;
      }
      // A null return is passed straight to the RenlaRixBannerAd constructor in loadAdView.
      default:
        return null;
    }
  }

  /**
   * Validates and retrieves the creative for an Amazon ad.
   *
   * @param context     The context to use for loading the ad.
   * @param amazonAd    The ApsAd containing the bridging bidder extra information.
   * @param amazonAdListener The AmazonAdListener to notify of ad loading failure.
   * @return true if the creative is valid and retrieved successfully, false otherwise.
   */
  private boolean validateAndGetCreative(Context context, @NonNull ApsAd amazonAd, ApsAdListener amazonAdListener) {
    // The listener is told about the failure here, so callers must not report it again when this
    // returns false.
    if (!isRenlaRixSDKAvailable() || DtbCommonUtils.isNullOrEmpty(amazonAd.getBridgingBidderExtra())) {
      amazonAdListener.onAdFailedToLoad(amazonAd);
      return false;
    }

    String placementId = amazonAd.getBridgingBidderExtra().optString(PLACEMENT_ID);
    String creative = amazonAd.getBridgingBidderExtra().optString(CREATIVE_MARKUP);

    if (DtbCommonUtils.isNullOrEmpty(placementId) || DtbCommonUtils.isNullOrEmpty(creative)) {
      APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION,
          "RENLARIX:Empty placementId or creative");
      amazonAdListener.onAdFailedToLoad(amazonAd);
      return false;
    }
    return true;
  }

  @Override
  public void cleanUp() {
    // Only the banner is destroyed. The interstitial and rewarded ads are just dropped, and
    // showing either after cleanUp only records a failure metric.
    if (renlaRixBannerAd != null) {
      renlaRixBannerAd.destroy();
      renlaRixBannerAd = null;
    }
    renlaRixInterstitialAd = null;
    renlaRixRewardedAd = null;
  }

  @Override
  public void fetchInterstitialAd(Context context, @NonNull ApsAd amazonAd, ApsAdListener amazonAdListener) {
    if (validateAndGetCreative(context, amazonAd, amazonAdListener)) {
      try {
        renlaRixInterstitialAd = new RenlaRixInterstitialAd(context, amazonAd.getBridgingBidderExtra().optString(PLACEMENT_ID));
        renlaRixInterstitialAd.setListener(new ApsRenlaRixInterstitialListener(amazonAdListener, amazonAd));
        // The creative markup from the bid is passed as the bidding token. onAdLoaded or
        // onAdNotFilled on the listener report the outcome, so the SUCCESS metric only means the
        // request was sent.
        renlaRixInterstitialAd.loadAdFromBiddingToken(amazonAd.getBridgingBidderExtra().optString(CREATIVE_MARKUP));
        ApsMetrics.customEvent("RENLARIX_INTERSTITIAL_LOAD_AD", "SUCCESS", null);
      } catch (Exception e) {
        APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
        amazonAdListener.onAdFailedToLoad(amazonAd);
      }
    }
  }

  @Override
  public String getAdapterSDKVersion() {
    return ADAPTER_VERSION;
  }

  @Override
  public String getBidderSDKVersion() {
    return renlaRixSDKVersion;
  }

  @Override
  public Map<String, Object> getSignal() {
    TokenGeneratorListener signalResponse = new TokenGeneratorListener() {
      @Override
      public void onTokenGenerated(@NonNull String token) {
        bidderParams.put(TOKEN_KEY, token);
        ApsMetrics.customEvent("RENLARIX_ONTOKEN_GENERATION", "SUCCESS", null);
      }

      @Override
      public void onTokenGenerationFailed(@NonNull String msg) {
        ApsMetrics.customEvent("RENLARIX_ONTOKEN_GENERATION", "FAILURE", null);
      }
    };

    // Token generation runs in the background, so the token it produces only reaches bidderParams
    // for a later getSignal call. The map returned now holds whatever token a previous call
    // stored, or none at all.
    ApsAsyncUtil.getInstance().runAsyncAndCallback(() -> processToken(signalResponse),
        (result, callback) -> {
          if (result != ApsResult.SUCCESS) {
            ApsMetrics.customEvent("RENLARIX_GET_SIGNAL", "FAILURE", null);
          }
        });

    bidderParams.put(BIDDER_NAME_KEY, BIDDER_NAME);

    // A snapshot copy, so callers never see later token updates.
    return new HashMap<>(bidderParams);
  }

  /**
   * RenlaRix SDK needs no initialization; reports success right away.
   */
  @Override
  public void initialize(Context context, ApsBidderSDKInitializationListener apsBidderSDKInitializationListener) {
    apsBidderSDKInitializationListener.OnInitializationComplete(ApsBidderSDKInitializationStatus.SUCCESS, "RenlaRix SDK Initialization not required");
  }

  /**
   * Checks if the RenlaRix SDK is available.
   *
   * @return true if the RenlaRix SDK is available,false otherwise.
   */
  public boolean isRenlaRixSDKAvailable() {
    return isSDKClassAvailable.get() && isSDKVersionValid.get();
  }

  @Override
  public void loadRewardedAd(Context context, @NonNull ApsAd amazonAd, ApsAdListener amazonAdListener) {
    if (validateAndGetCreative(context, amazonAd, amazonAdListener)) {
      try {
        renlaRixRewardedAd = new RenlaRixRewardedAd(context, amazonAd.getBridgingBidderExtra().optString(PLACEMENT_ID));
        renlaRixRewardedAd.setListener(new ApsRenlaRixRewardedListener(amazonAdListener, amazonAd));
        renlaRixRewardedAd.loadAdFromBiddingToken(amazonAd.getBridgingBidderExtra().optString(CREATIVE_MARKUP));
        ApsMetrics.customEvent("RENLARIX_REWARDED_LOAD_AD", "SUCCESS", null);
      } catch (Exception e) {
        APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
        amazonAdListener.onAdFailedToLoad(amazonAd);
      }
    }
  }

  /**
   * Returns null when the SDK is unavailable or the request throws; the async callback compares
   * the result with ApsResult.SUCCESS.
   */
  TokenGeneratorListener processToken(TokenGeneratorListener signalResponse) {
    if (!isRenlaRixSDKAvailable()) {
      ApsLog.e(LOGTAG, "RenlaRix SDK not available or initialized");
      return null;
    }
    try {
      RenlaRixPrivacyPreferences.Builder builder = new RenlaRixPrivacyPreferences.Builder();
      RenlaRixBiddingTokenRequest request = RenlaRixBiddingTokenRequest.Companion.forPartner(Partner.AMAZON, builder.build());
      // Uses the context from AdRegistration, not the one passed to any load call.
      RenlaRixBiddingTokenProvider.getToken(request, AdRegistration.getContext(), signalResponse);
    } catch (Exception e) {
      APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
      return null;
    }
    return signalResponse;
  }

  @Override
  public void showInterstitialAd(Context context, @NonNull ApsAd amazonAd, ApsAdListener amazonAdListener) {
    try {
      // Showing before the load has finished, or after cleanUp, does not notify the listener; only
      // a FAILURE metric is recorded.
      if (renlaRixInterstitialAd != null && renlaRixInterstitialAd.isLoaded()) {
        renlaRixInterstitialAd.showAd();
        ApsMetrics.customEvent("RENLARIX_INTERSTITIAL_SHOW_AD", "SUCCESS", null);
      } else {
        ApsMetrics.customEvent("RENLARIX_INTERSTITIAL_SHOW_AD", "FAILURE", null);
      }
    } catch (Exception e) {
      APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
      // A throw while showing is reported to the listener as a load failure.
      amazonAdListener.onAdFailedToLoad(amazonAd);
    }
  }

  @Override
  public void showRewaredAd(Context context, @NonNull ApsAd amazonAd, ApsAdListener amazonAdListener){
    try {
      if (renlaRixRewardedAd != null && renlaRixRewardedAd.isLoaded()) {
        renlaRixRewardedAd.showAd();
        ApsMetrics.customEvent("RENLARIX_REWARDED_SHOW_AD", "SUCCESS", null);
      } else {
        ApsMetrics.customEvent("RENLARIX_REWARDED_SHOW_AD", "FAILURE", null);
      }
    } catch (Exception e) {
      APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
      amazonAdListener.onAdFailedToLoad(amazonAd);
    }
  }

  @Override
  public void loadAdView(Context context, @NonNull ApsAd amazonAd, ApsAdListener amazonAdListener) {
    if (validateAndGetCreative(context, amazonAd, amazonAdListener)) {
      String placementId = amazonAd.getBridgingBidderExtra().optString(PLACEMENT_ID);
      String creative = amazonAd.getBridgingBidderExtra().optString(CREATIVE_MARKUP);
      try {
        RenlaRixBannerAd.AdSize adSize = getAdSize(amazonAd.getApsAdFormat());
        renlaRixBannerAd = new RenlaRixBannerAd(context, placementId, adSize);
        renlaRixBannerAd.setListener(new ApsRenlaRixBannerListener(amazonAdListener, amazonAd));
        renlaRixBannerAd.loadAdFromBiddingToken(creative);
        // Only a weak reference is handed over, so this adapter's field is what keeps the banner
        // alive until cleanUp.
        amazonAd.getAdView().setViewWeakReference(new WeakReference<>(renlaRixBannerAd));
        ApsMetrics.customEvent("RENLARIX_DISPLAY_LOAD_ADVIEW", "SUCCESS", null);
      } catch (Exception e) {
        APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
        amazonAdListener.onAdFailedToLoad(amazonAd);
      } catch (Throwable throwable) {
        APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, String.valueOf(throwable));
        amazonAdListener.onAdFailedToLoad(amazonAd);
      }
    }
  }
}
