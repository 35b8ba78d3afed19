/*
 * Handles click results from a flow component. Each ClickResult is tracked as a "click" event with
 * its URL, and when the click opened outside the app on a banner video ad, the flow's event
 * listener is told "onLeaveApp". The presenter supplies the ad context and response.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ClickResult;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.AdEventListener;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentCallback;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

/**
 * Component callback bound to one presenter, whose adContext and adResponse it reads when each
 * event arrives.
 */
public final class ClickListener implements ComponentCallback {

    public final VideoPlayPresenter presenter;

    public ClickListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onEvent(String trigger, Object payload) {
        // Null payloads and payloads of other types are ignored; only ClickResult is handled.
        if (payload == null) {
            return;
        }
        try {
            if (payload instanceof ClickResult) {
                ClickResult clickResult = (ClickResult) payload;
                // The click is tracked before the external-open check, so every click result is
                // counted.
                TrackManager.getInstance().track(
                        new TrackEventData(presenter.adContext, "click")
                                .putData("click_url", clickResult.clickUrl)
                );
                // Leave-app is reported only for external opens on banner video responses with a
                // context and listener present; if any piece is missing, the report is skipped
                // without a log.
                if (clickResult.openedExternally) {
                    AdResponse response = presenter.adResponse;
                    if (response != null && response.isBannerVideoAdType()) {
                        try {
                            FlowContext adContext = presenter.adContext;
                            if (adContext != null) {
                                AdEventListener flowListener = adContext.eventListener;
                                if (flowListener != null) {
                                    flowListener.notifyEvent("onLeaveApp", null);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                    "    >> [VideoPlayPresenter] Failed send ad click: " + e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [VideoPlayPresenter] trackingClickFinal Failed: ", e));
        }
    }
}
