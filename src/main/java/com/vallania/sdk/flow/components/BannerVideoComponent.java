/*
 * Builds a video banner inside the load flow. It takes the VisibilityTrackingView host out of the
 * flow context, tags it with this component, and creates a BannerVideoContainer and
 * VideoPlayPresenter for the "show_ad" response. It then attaches the container's root view and
 * starts playback. Failures are reported through the context's eventListener as onShowError rather
 * than through the callback. destroy tears down the presenter and container, releases the context
 * through ActivityUtils, and then tracks the destroy with its reason.
 */
package com.vallania.sdk.flow.components;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;
import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE;

import android.content.Context;
import android.os.Handler;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.banner.VisibilityTrackingView;
import com.vallania.sdk.flow.components.helper.BannerTrackerHelper;
import com.vallania.sdk.flow.components.video.AdContainer;
import com.vallania.sdk.flow.components.video.BannerVideoContainer;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.utils.ActivityUtils;

import org.json.JSONObject;

@SceneComponent("banner_video")
public class BannerVideoComponent extends BannerBaseComponent {

    public BannerVideoContainer videoView;
    public AdResponse adResponse;
    public VideoPlayPresenter videoPresenter;

    @Override
    public final void execute(FlowContext componentContext, ComponentCallback callback, JSONObject sceneParams) {
        try {
            VallaniaLog.log(CUSTOM, "    >> [BannerVideoComponent] Creating video banner for load phase");

            // Each missing prerequisite throws, so the shared catch reports a single onShowError.
            if (componentContext == null) {
                throw new Exception("ComponentContext is null");
            }
            this.context = componentContext;

            Context appContext = AppContextHolder.getInstance().getContext();
            if (appContext == null) {
                throw new Exception("App context is null");
            }

            Object bannerContentViewObj = componentContext.get("banner_content_view");
            if (!(bannerContentViewObj instanceof VisibilityTrackingView)) {
                throw new Exception("Banner Content View is not VisibilityTrackingView");
            }
            // The key is removed once the host view is taken, so a later lookup in the same
            // context will not find it.
            componentContext.remove("banner_content_view");
            VisibilityTrackingView bannerContentView = (VisibilityTrackingView) bannerContentViewObj;
            bannerContentView.setMaticooTag(this);

            adResponse = (AdResponse) componentContext.get("show_ad");
            if (adResponse == null) {
                throw new Exception("AdResponse not found in context");
            }

            videoView = new BannerVideoContainer(adResponse, componentContext);
            BannerTrackerHelper.trackContainerCreate(adResponse, context);
            videoPresenter = new VideoPlayPresenter(videoView, componentContext, adResponse, callback, sceneParams);

            // The container is attached to the host before playback starts, and onSuccess is
            // called right after startPlay returns.
            bannerContentView.addView(videoView.rootView);
            if (videoPresenter != null) {
                videoPresenter.startPlay();
            }

            callback.onSuccess();
            VallaniaLog.log(CUSTOM, "    >> [BannerVideoComponent] Video banner view created successfully");

        } catch (Exception e) {
            VallaniaLog.log(CUSTOM_WITH_THROWABLE, "Failed to execute BannerVideoComponent", e);

            // Without an eventListener the failure is only logged, and the callback is not called
            // on this path.
            if (componentContext != null && componentContext.eventListener != null) {
                componentContext.eventListener.notifyEvent("onShowError",
                        ComponentError.createCustomInternalMsg(
                                30102,
                                "BannerVideoComponent failed: " + e.getMessage()
                        ));
            }
        }
    }

    @Override
    public final void destroy(String reason) {
        try {
            VallaniaLog.log(CUSTOM, "    >> [BannerVideoComponent] destroy");
            // Presenter teardown runs first: pending main-thread messages are dropped so no queued
            // work runs after destroy, then its container is destroyed and the video released. An
            // error here is logged and does not stop the remaining steps.
            if(videoPresenter != null ) {
                try {
                    Handler handler = videoPresenter.mainHandler;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    AdContainer videoView = videoPresenter.containerHolder;
                    if(videoView != null) {
                        // The presenter's container is cast to BannerVideoContainer, the type this
                        // component builds it with.
                        BannerVideoContainer containerHolder = (BannerVideoContainer) videoView;
                        containerHolder.destroy();
                    }
                    videoPresenter.handleVideoRelease();
                } catch (Exception e) {
                    VallaniaLog.log(CUSTOM, "    >> [VideoPlayPresenter] destroy Failed: " + e);
                }
            }
            if(videoView != null) {
                videoView.destroy();
            }
            if(context != null ) {
                ActivityUtils.release(context);
            }

            // Tracking runs last, after all teardown, with the reason passed to destroy.
            BannerTrackerHelper.trackBannerDestroy(context, reason);
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, "    >> [BannerVideoComponent] destroy Failed: " + e);
        }
    }
}
