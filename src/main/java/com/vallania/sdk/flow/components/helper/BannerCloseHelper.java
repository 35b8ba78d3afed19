/*
 * Decides when a banner's close button appears. applyCloseConfig reads can_close_ad from the flow
 * context and closeButtonDelay from settings. If closing is allowed, it shows the button after the
 * delay through the given handler; otherwise it hides the button at once. Only BannerViewContainer
 * and BannerVideoContainer get their button changed. For other container types, no view changes,
 * yet showCloseButton still tracks close_button_show.
 */
package com.vallania.sdk.flow.components.helper;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingsHolder;
import com.vallania.sdk.flow.components.banner.BannerViewContainer;
import com.vallania.sdk.flow.components.video.BannerVideoContainer;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public abstract class BannerCloseHelper {

     /**
     *  banner关闭按钮展示策略
     */
    public static void applyCloseConfig(FlowContext flowContext, Object container, Handler handler) {
        // Any null argument leaves the button at the layout's default visibility.
        if(flowContext == null || container == null || handler == null){
            return;
        }

        try {
            long delay = AdTypeSettingsHolder.instance.getSettings().closeButtonDelay;
            // A missing key yields null, which is treated as not allowed; a value of the wrong
            // type throws and is logged below.
            Boolean canCloseAd= (Boolean)flowContext.get("can_close_ad");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"bannerCloseConfig: showCloseView=" + canCloseAd
                    + " closeButtonDelay=" + delay);
            if (canCloseAd != null && canCloseAd) {
                Runnable runnable = () -> showCloseButton(container, flowContext);
                // postDelayed takes milliseconds, so 3000 shows the button 3 s later. A delay of 0
                // or less runs synchronously on the caller's thread.
                if (delay > 0) {
                    handler.postDelayed(runnable, delay);
                } else {
                    runnable.run();
                }
            } else {
                if (container instanceof BannerViewContainer) {
                    ImageView closeButton = ((BannerViewContainer) container).closeButton;
                    if (closeButton != null) {
                        closeButton.setVisibility(View.GONE);
                    }
                } else if (container instanceof BannerVideoContainer) {
                    ImageView close = ((BannerVideoContainer) container).closeButton;
                    if (close != null) {
                        close.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to set banner close visibility", ex);
        }
    }

    /**
     * banner关闭按钮展示
     */
    public static void showCloseButton(Object adContainer, FlowContext flowContext){
        if (adContainer instanceof BannerViewContainer) {
            ImageView closeButton = ((BannerViewContainer) adContainer).closeButton;
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        } else if (adContainer instanceof BannerVideoContainer) {
            ImageView close = ((BannerVideoContainer) adContainer).closeButton;
            if (close != null) {
                close.setVisibility(View.VISIBLE);
            }
        }

        // close button已展示
        TrackManager.getInstance().track(new TrackEventData(flowContext, "close_button_show"));
    }
}
