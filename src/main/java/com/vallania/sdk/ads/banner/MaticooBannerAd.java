/*
 * Wraps one banner controller, created in the constructor for the given ad unit, and forwards load
 * requests and callbacks to it. Both load paths flag the call as a developer call, record a load
 * event, and call loadAd only when validateLoadRequest returns false. Any exception is logged, not
 * thrown.
 */
package com.vallania.sdk.ads.banner;

import com.vallania.sdk.base.common.BannerAdController2;
import com.vallania.sdk.base.common.MaticooIds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.callbacks.AdEventListener;

import java.util.Map;

public class MaticooBannerAd {

    private final BannerAdController2 controller;

    public MaticooBannerAd(String adUnitId){
        controller = new BannerAdController2(adUnitId);
    }

    public void destroy() {
        // Only the callback is detached; the controller itself is kept, so a later load on this
        // object still runs.
        setAdCallbacks(null);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MaticooBannerAd] Destroyed");
    }

    public boolean isReady(){
        return controller != null;
    }

    public void load(Map<String, Object> localExtras) {
        if(controller != null) {
            controller.isDevCall = true;
            try {
                controller.trackLoadEvent(localExtras);
                if (!controller.validateLoadRequest(null, false)) {
                    controller.loadAd(null, localExtras, false);
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BannerAdController] load Failed: ", e));
            }
        }
    }

    public void loadByBid(String bid, Map<String, Object> localExtra) {
        if(controller != null) {
            controller.isDevCall = true;
            try {
                controller.trackLoadEvent(localExtra);
                if (!controller.validateLoadRequest(bid, true)) {
                    // The token is stored on the controller and, when present, on its unit ids
                    // before loadAd runs.
                    controller.bidToken = bid;
                    MaticooIds maticooIds = controller.unitIds;
                    if (maticooIds != null) {
                        maticooIds.setBidToken(bid);
                    }
                    controller.loadAd(bid, localExtra, false);
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BannerAdController] loadByBid Failed: ", e));
            }
        }
    }

    public void setAdCallbacks(AdEventListener callbacks){
        // Passing null detaches the listener; destroy and the manager's release both do this.
        if(controller != null) controller.callback = callbacks;
    }
}
