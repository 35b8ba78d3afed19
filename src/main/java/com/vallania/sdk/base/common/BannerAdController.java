/*
 * Shows a banner session that came from queue recovery through the same showAd path as a normal
 * banner, by handing it the display container held in this controller's FlowContext.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.callbacks.AdCallback;
import com.vallania.sdk.flow.components.banner.VisibilityTrackingView;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;

public final class BannerAdController {

    public final BannerAdController2 flowController;

    public final FlowContext context;

    public final AdCallback callback;

    public BannerAdController(BannerAdController2 flowController, FlowContext context, AdCallback callback) {
        this.flowController = flowController;
        this.context = context;
        this.callback = callback;
    }

    /**
     * 在恢复流程后展示广告
     */
    public final void showAfterRecovery(AdSession2 adAdSession2) {
        try {
            // 获取原始展示容器
            VisibilityTrackingView containerView = (VisibilityTrackingView) context.get("banner_content_view");
            // The recovered session has its own FlowContext, so the container from the original
            // request is copied into it before showAd.
            if (containerView != null) {
                // 将展示容器设置到恢复的 session 中
                if (adAdSession2 != null) {
                    adAdSession2.session.flowContext.put("banner_content_view", containerView);
                }
                // 调用 showAd，复用现有的展示流程
                flowController.showAd(adAdSession2);
            } else {
                // Without a container the show fails with error 30101, but only when a callback
                // was supplied; with no callback nothing is reported.
                if (callback != null) {
                    flowController.onShowError(ComponentError.create(30101), null);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [BannerAdController] show Failed after recovery: ", e));
        }
    }
}
