/*
 * Receives the results of the template_click event that BannerPresenter.onAdClick sends to the
 * executor, and turns them into tracking. A ClickResult is recorded as a click with its URL; when
 * the click opened outside the app for a banner ad type, it is also reported as onLeaveApp. An
 * ApiTrackingResponse is recorded as track_click with its success flag and URL.
 */
package com.vallania.sdk.flow.components.banner;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiTrackingResponse;
import com.vallania.sdk.base.common.model.api.ClickResult;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.AdEventListener;
import com.vallania.sdk.flow.model.ComponentCallback;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class ClickEventCallback implements ComponentCallback {
    /**
     * Source of the flow context and ad response used for tracking and notification.
     */
    public final BannerPresenter presenter;

    public ClickEventCallback(BannerPresenter banner) {
        this.presenter = banner;
    }

    @Override // com.vallania.sdk.flow.model.ComponentCallback
    public final void onEvent(String event, Object result) {
        BannerPresenter banner = this.presenter;
        if (result != null) {
            try {
                if (result instanceof ClickResult) {
                    ClickResult clickResult = (ClickResult) result;
                    TrackManager.getInstance().track(new TrackEventData(banner.adContext, "click").putData("click_url", clickResult.clickUrl));
                    // onLeaveApp is sent only for externally opened clicks on banner ad types; the
                    // click event itself is tracked in every ClickResult case.
                    if (clickResult.openedExternally) {
                        AdResponse adResponse = banner.adResponse;
                        if (adResponse != null && adResponse.isBannerAdType()) {
                            try {
                                AdEventListener adEventListener = banner.adContext.eventListener;
                                if (adEventListener != null) {
                                    adEventListener.notifyEvent("onLeaveApp", null);
                                    return;
                                }
                            } catch (Exception e) {
                                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] Failed send ad click: " + e);
                            }
                        }
                    }
                } else if (result instanceof ApiTrackingResponse) {
                    ApiTrackingResponse trackingResponse = (ApiTrackingResponse) result;
                    TrackManager.getInstance().track(new TrackEventData(this.presenter.adContext, "track_click").putData("tracking_status", Boolean.valueOf(trackingResponse.success)).putData("track_url", trackingResponse.trackUrl));
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.concat("    >> [BannerPresenter] trackingClickFinal Failed: ", e));
            }
        }
    }
}
