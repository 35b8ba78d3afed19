/*
 * Sends banner_destroy and banner_container_create events through TrackManager. Any exception is
 * logged and swallowed, so a tracking failure never reaches the caller.
 */
package com.vallania.sdk.flow.components.helper;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public abstract class BannerTrackerHelper {

    /**
     * 统计banner 销毁
     */
    public  static void trackBannerDestroy(FlowContext flowContext, String destroyFrom){
        try {
            String d_from = destroyFrom;
            // show_error becomes sdk_no_session or sdk_get_session depending on whether the
            // context holds a show_ad response; other values pass unchanged. A null destroyFrom
            // throws here, so it is only logged and no event is sent.
            if(destroyFrom.equals("show_error")){
                AdResponse adResponse = (AdResponse) flowContext.get("show_ad");
                if(adResponse == null){
                    d_from = "sdk_no_session";
                }else {
                    d_from = "sdk_get_session";
                }
            }

            TrackEventData trackEventData = new TrackEventData(flowContext, "banner_destroy");
            trackEventData.putExtra("destroy_from", d_from);
            TrackManager.getInstance().track(trackEventData);
        }catch (Exception ex){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BannerTrackerHelper] trackDestroy Failed: ", ex));
        }
    }

    /**
     *  统计banner容器创建
     */
    public static void trackContainerCreate(AdResponse adResponse, FlowContext flowContext){
        // Both arguments are required; a null one sends nothing.
        if(adResponse == null || flowContext == null){
            return;
        }

        try {
            TrackEventData trackEventData = new TrackEventData(adResponse, flowContext, "banner_container_create");
            // Wall-clock milliseconds at the moment the event is built.
            trackEventData.putExtra("create_time", System.currentTimeMillis());
            TrackManager.getInstance().track(trackEventData);
        }catch (Exception ex){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BannerTrackerHelper] trackDestroy Failed: ", ex));
        }
    }
}
