/*
 * Inflates the banner layout from the application context held by AppContextHolder and keeps
 * references to its web view container, close button, closed panel and close-reason panel. The
 * constructor also decides whether the top-right logo is shown. It logs and rethrows any failure,
 * so a caller gets either a built container or an exception. bindViews wires the close-reason back
 * button to hide both panels, and showClosedView swaps the reason panel for the closed panel.
 * destroy detaches rootView from whatever parent it was added to. The fields are public, and
 * BannerCloseHelper reads closeButton directly.
 */
package com.vallania.sdk.flow.components.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdUnitSettingsHolder;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;

public final class BannerViewContainer implements BannerContainer {
    public final FlowContext flowContext;
    public final View rootView;
    public final FrameLayout webviewContainer;
    public final ImageView closeButton;

    /**
     * Filled by bindViews; both stay null when the layout lacks the id or rootView is null, so
     * every use checks for null first.
     */
    public View closedView = null;
    public View closeReasonView = null;

    public BannerViewContainer(FlowContext flowContext) throws Exception {
        this.flowContext = flowContext;

        try {
            Context appContext = AppContextHolder.getInstance().getContext();
            if (appContext == null) {
                throw new Exception("context is null");
            }

            // With a null parent and attachToRoot false, the inflated view is not attached
            // anywhere, so the caller can add it to any parent; destroy later removes it from that
            // parent.
            rootView = LayoutInflater.from(appContext).inflate(ResourceIds.layout.zm_banner_view_layout, null, false);
            // The final fields must be assigned on every path, which is why the else branch sets
            // them to null.
            if(rootView != null) {
                webviewContainer = rootView.findViewById(ResourceIds.id.banner_webview_container);
                closeButton = rootView.findViewById(ResourceIds.id.banner_close);
                // Runs after rootView is assigned because bindViews reads it.
                bindViews();

                ImageView rightTopLogo = rootView.findViewById(ResourceIds.id.banner_right_top_logo);
                if (rightTopLogo != null) {
                    // 是否展示Banner右上角logo
                    boolean shouldShowRightTopLogo;
                    try {
                        // A missing model, a null setting or a bad cast all throw and land in the
                        // catch, which shows the logo; closeType 1 gives VISIBLE and closeType 0
                        // gives GONE.
                        AdModel adModel = (AdModel) flowContext.get("default_ad_model");
                        String adUnitId = adModel.getAdUnitId();
                        AdFormat adFormat2 = AdFormat.fromValue(adModel.adFormat);
                        shouldShowRightTopLogo = AdUnitSettingsHolder.instance.getSetting(adFormat2, adUnitId).closeType == 1;
                    } catch (Exception e) {
                        shouldShowRightTopLogo = true;    // 取不到设置就直接展示
                    }
                    rightTopLogo.setVisibility(shouldShowRightTopLogo ? View.VISIBLE : View.GONE);
                }
            } else {
                webviewContainer = null;
                closeButton = null;
            }

        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BannerViewContainer] initViews Failed: ", ex));
            // Logged first, then rethrown so construction fails instead of leaving a half-built
            // container.
            throw ex;
        }
    }

    public final void bindViews() {
        if (rootView != null) {
            closedView = rootView.findViewById(ResourceIds.id.bannerClosedView);
            closeReasonView = rootView.findViewById(ResourceIds.id.closeReasonView);
            if (closeReasonView != null) {
                // The empty listener consumes taps so they do not reach the views under the panel.
                closeReasonView.setOnClickListener(v -> {
                    // do nothing, just consume.
                });
            }

            View closeEndBtn = rootView.findViewById(ResourceIds.id.iv_close_reason_back);
            if (closeEndBtn != null) {
                // The back button hides both panels and returns to the ad view.
                closeEndBtn.setOnClickListener(v -> {
                    if (closeReasonView != null) {
                        closeReasonView.setVisibility(View.GONE);
                    }
                    if (closedView != null) {
                        closedView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public final void destroy() {
        try {
            if(rootView != null){
                ViewParent viewParent = rootView.getParent();
                // The instanceof test already excludes null; the view is removed only when its
                // parent is a ViewGroup.
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(rootView);
                }
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BannerViewContainer] destroy Failed: ", ex));
        }
    }

    public final void showClosedView() {
        if (closeReasonView != null) {
            closeReasonView.setVisibility(View.GONE);
        }
        if (closedView != null) {
            closedView.setVisibility(View.VISIBLE);
            // Each call sets a new consuming listener, replacing the previous one, so taps on the
            // closed panel fall through to nothing.
            closedView.setOnClickListener((v) -> {
                // do nothing, just consume.
            });
        }
    }
}
