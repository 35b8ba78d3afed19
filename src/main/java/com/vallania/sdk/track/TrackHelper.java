/*
 * Reports an invalid_mraid event for an ad response and flow context through TrackManager, logging
 * a tracking failure instead of throwing it; if that first log call throws, a message formatted by
 * BannerLogFormatter is logged instead.
 */
package com.vallania.sdk.track;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;

public abstract class TrackHelper {
  public static void trackInvalidMraid(AdResponse adResponse, FlowContext context) {
    try {
        TrackManager.getInstance().track(new TrackEventData(adResponse,context,"invalid_mraid"));
    } catch (Exception e){
      try {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerTrackerHelper] trackDestroy Failed: " + e);
      }catch (Exception e2){
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                BannerLogFormatter.format("    >> [TrackHelper]  trackInvalidMraid Failed: ", e2));
      }
    }
  }
}
