/*
 * Turns banner SDK events into APS listener calls for the one ApsAd given at construction. The
 * adapter's loadAdView creates one of these and sets it on the banner before loading the bid
 * token, so load, click and impression events for that banner arrive here.
 */
package com.amazon.aps_renlarix_adapter;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsLog;
import com.amazon.aps.ads.listeners.ApsAdListener;
import com.renlarix.sdk.AdError;
import com.renlarix.sdk.RenlaRixBannerAd;

/**
 * Maps RenlaRix banner callbacks onto the APS listener for a single ad.
 */
public class ApsRenlaRixBannerListener implements RenlaRixBannerAd.Listener {
  private static final String LOGTAG = ApsRenlaRixBannerListener.class.getSimpleName();
  /**
   * Set once in the constructor and reused by every callback, so a listener instance serves
   * exactly one ad.
   */
  final ApsAdListener apsAdListener;
  final ApsAd apsAd;

  /**
   * Constructor
   */
  public ApsRenlaRixBannerListener(ApsAdListener amazonAdListener, ApsAd apsAd) {
    this.apsAdListener = amazonAdListener;
    this.apsAd = apsAd;
  }

  @Override
  public void onAdClicked() {
    ApsLog.i(LOGTAG, "AdView clicked");
    apsAdListener.onAdClicked(apsAd);
  }

  /**
   * APS gets a close when the banner collapses; expansion has no APS counterpart, so onAdExpanded
   * only logs.
   */
  @Override
  public void onAdCollapsed() {
    ApsLog.i(LOGTAG, "AdView collapsed");
    apsAdListener.onAdClosed(apsAd);
  }

  @Override
  public void onAdError(AdError adError) {
    ApsLog.i(LOGTAG, "AdView Error");
    apsAdListener.onAdError(apsAd);
  }

  @Override
  public void onAdExpanded() {
    ApsLog.i(LOGTAG, "AdView expanded");
  }

  /**
   * Expiry is only logged; APS is not notified.
   */
  @Override
  public void onAdExpired() {
    ApsLog.i(LOGTAG, "AdView Expired");
  }

  @Override
  public void onAdLoaded() {
    ApsLog.i(LOGTAG, "AdView Loaded");
    apsAdListener.onAdLoaded(apsAd);
  }

  /**
   * A no-fill is reported through the same load-failure callback that the adapter uses for
   * validation failures and exceptions.
   */
  @Override
  public void onAdNotFilled() {
    ApsLog.i(LOGTAG, "AdView not filled");
    apsAdListener.onAdFailedToLoad(apsAd);
  }

  /**
   * Rendering is the point at which the banner's impression is counted.
   */
  @Override
  public void onAdRendered() {
    ApsLog.i(LOGTAG, "Impression fired");
    apsAdListener.onImpressionFired(apsAd);
  }
}
