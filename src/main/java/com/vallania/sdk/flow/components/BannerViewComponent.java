/*
 * Builds a static banner in the load flow. The VisibilityTrackingView host is taken out of the
 * flow context and tagged with this component. A BannerViewContainer and a BannerPresenter are
 * then created for the "show_ad" response, with the scene params as load config, and the root view
 * is attached and loading started. Failures go to the eventListener as onShowError. destroy
 * releases the presenter, the container and the context before tracking the destroy.
 */
package com.vallania.sdk.flow.components;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;
import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE;

import android.content.Context;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.banner.BannerPresenter;
import com.vallania.sdk.flow.components.banner.BannerViewContainer;
import com.vallania.sdk.flow.components.banner.VisibilityTrackingView;
import com.vallania.sdk.flow.components.helper.BannerTrackerHelper;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.utils.ActivityUtils;

import org.json.JSONObject;

@SceneComponent("banner_view")
public class BannerViewComponent extends BannerBaseComponent {

    public BannerViewContainer bannerHolder;
    public AdResponse adResponse;
    public BannerPresenter bannerPresenter;
    /**
     * The scene params of execute, handed to BannerPresenter as its load configuration.
     */
    public JSONObject loadConfig;

    @Override
    public final void execute(FlowContext componentContext, ComponentCallback callback, JSONObject sceneParams) {
        try {
            VallaniaLog.log(CUSTOM, "    >> [BannerViewComponent] Creating banner view for load phase");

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
            // Removing the key means another component reading the same context will not find the
            // host view.
            componentContext.remove("banner_content_view");
            VisibilityTrackingView bannerContentView = (VisibilityTrackingView) bannerContentViewObj;
            bannerContentView.setMaticooTag(this);
            adResponse = (AdResponse) componentContext.get("show_ad");
            if (adResponse == null) {
                throw new Exception("AdResponse not found in context");
            }
            this.loadConfig = sceneParams;
            bannerHolder = new BannerViewContainer(componentContext);
            BannerTrackerHelper.trackContainerCreate(adResponse, context);
            bannerPresenter = new BannerPresenter(bannerHolder, componentContext, adResponse, callback, this.loadConfig);

            // The root view is attached before loading starts, and onSuccess follows right after
            // startLoading returns.
            bannerContentView.addView(bannerHolder.rootView);

            if (bannerPresenter != null) {
                bannerPresenter.startLoading();
            }

            VallaniaLog.log(CUSTOM, "    >> [BannerViewComponent] Banner view created successfully");
            callback.onSuccess();
            
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM_WITH_THROWABLE, "Failed to execute BannerViewComponent", e);

            // When the listener is absent the error is only logged; the callback receives nothing
            // on failure.
            if (componentContext != null && componentContext.eventListener != null) {
                componentContext.eventListener.notifyEvent("onShowError",
                    ComponentError.createCustomInternalMsg(
                        30102,
                        "BannerViewComponent failed: " + e.getMessage()
                    ));
            }
        }
    }

    @Override
    public final void destroy(String reason) {
        try {
            // Teardown runs presenter first, then container, then context. One catch covers all of
            // it, so a step that throws skips the rest, including the destroy tracking.
            if (bannerPresenter != null) {
                bannerPresenter.destroy();
            }
            if (bannerHolder != null) {
                bannerHolder.destroy();
            }
            if(context != null) {
                ActivityUtils.release(context);
            }
            BannerTrackerHelper.trackBannerDestroy(context, reason);
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, "    >> [BannerViewComponent] trackBannerContainerCreateSuccess Failed: " + e);
        }
    }
}
