/*
 * Inflates the banner video layout and fills it from an ad response: a logo shown according to the
 * ad-unit setting, an advertiser-choices icon downloaded through the API registry, and title,
 * description and call-to-action text from the JSON body. The constructor inflates the layout,
 * wires the close panels, looks up the video frame and close button, and then fills the
 * call-to-action area, so every later step reads views from the inflated root. showCloseView and
 * the back control switch between the close panels, and destroy detaches the root from whatever
 * parent holds it. The fields are public, and the countdown tasks read closeButton to reveal it or
 * report its visibility.
 */
package com.vallania.sdk.flow.components.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdUnitSettingsHolder;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.callback.IconLoadCallback;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BannerVideoContainer implements AdContainer {

    /**
     * Inflated root; every other view here is looked up beneath it, and destroy removes it from
     * its parent.
     */
    public final View rootView;

    /**
     * Frame inside the root for the video view; this class only looks it up.
     */
    public final FrameLayout videoContainer;

    /**
     * Advertiser-choices icon; shown only when the first video icon has a non-empty static
     * resource.
     */
    public ImageView advertisersChoicesView;

    /**
     * Made visible by CloseCountdownRunnable once its countdown drops below zero;
     * RewardCountdownRunnable reports its visibility.
     */
    public final ImageView closeButton;

    public final FlowContext adContext;

    /**
     * Panel that showCloseView makes visible and the back control hides.
     */
    public View closedView;

    /**
     * Close-reason panel; both showCloseView and the back control hide it.
     */
    public View closeReasonView;

    public final AdResponse adResponse;

    /**
     * Card holding the text fields; visible when the response has a JSON body and gone when it
     * does not.
     */
    public View cardView;

    /**
     * Any failure, including a missing app context or an inflation that returns null, is logged
     * and rethrown, so no half-built container is returned.
     */
    public BannerVideoContainer(AdResponse response, FlowContext context) throws Exception {
        this.adContext = context;
        this.adResponse = response;
        try {
            Context ct = AppContextHolder.getInstance().getContext();
            if (ct == null) throw new Exception("context is null");
            // Inflated with no parent and not attached, so the caller decides where the root is
            // added.
            rootView = LayoutInflater.from(ct).inflate(
                    ResourceIds.layout.zm_banner_video_layout,
                    null,
                    false
            );
            if (rootView == null) throw new Exception("rootView is null");
            // Called before the remaining lookups; it needs only rootView, which is already
            // assigned at this point.
            initCloseView();
            videoContainer = rootView.findViewById(ResourceIds.id.banner_video_container);
            closeButton = rootView.findViewById(ResourceIds.id.banner_close);
            // Runs last, after closeButton and videoContainer are set, and swallows its own
            // errors, so a bad response still yields a container.
            assembleCtaAreaInfo(rootView);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [BannerVideoContainer] initViews Failed: ", e));
            throw e;
        }
    }

    /**
     * Fills the logo, the advertiser-choices icon and the text card from adResponse. A null
     * response or view leaves everything as inflated, and an exception is logged and ends the
     * remaining steps.
     */
    public final void assembleCtaAreaInfo(View view) {
        try {
            if (adResponse == null || view == null) return;
            ImageView logoView = view.findViewById(
                    ResourceIds.id.banner_right_top_logo
            );

            // 读取 logoMode（1：展示 logo）, 并设置默认visibility
            int logoMode = 0;
            // Defaults to visible, so the logo stays shown when the ad model or the setting cannot
            // be read.
            int logoModeVisibility = View.VISIBLE;
            try {
                // Any failure here, such as a missing "default_ad_model" entry, is swallowed and
                // keeps the visible default.
                AdModel adModel = (AdModel) adContext.get("default_ad_model");
                String adUnitId = adModel.getAdUnitId();
                AdFormat targetFormat = AdFormat.fromValue(adModel.adFormat);

                logoMode = AdUnitSettingsHolder.instance.getSetting(targetFormat, adUnitId).logoMode;

                // Example: logoMode 1 gives VISIBLE, while 0 or 2 gives GONE.
                logoModeVisibility = logoMode == 1 ? View.VISIBLE : View.GONE;
            } catch (Exception e) {
                // do nothing
            }
            logoView.setVisibility(logoModeVisibility);

            advertisersChoicesView = view.findViewById(ResourceIds.id.banner_advertisers_choices);

            VideoResponse videoResponse = adResponse.getVideoResponse();
            if (videoResponse != null) {
                Icon[] icon = videoResponse.getIcon();
                if(icon != null){
                    Icon[] icons = videoResponse.getIcon();
                    // Only the first icon is used; an empty array hides the choices view.
                    if (icons != null & icons.length > 0) {
                        if (advertisersChoicesView != null) {
                            try {
                                Icon i = icons[0];
                                if (i != null) {
                                    String staticResource = i.getStaticResource();
                                    if (!TextUtils.isEmpty(staticResource)) {
                                        advertisersChoicesView.setVisibility(View.VISIBLE);
                                        // The view is made visible before fillIcon requests the
                                        // image for it.
                                        fillIcon(staticResource, advertisersChoicesView);
                                    }
                                }
                            } catch (Exception e) {
                                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                        "    >> [BannerVideoContainer] assembleAdvertisersChoices Failed: " + e);
                            }
                        }
                    } else {
                        advertisersChoicesView.setVisibility(View.GONE);
                    }
                }
            }

            // card view
            cardView = view.findViewById(ResourceIds.id.banner_card_view);

            JSONObject jsonBody = adResponse.getJsonBody();
            if (jsonBody != null) {
                // optString yields an empty string for a missing key, so an absent field keeps the
                // layout's own text.
                String title = jsonBody.optString("title");
                TextView titleView = view.findViewById(ResourceIds.id.banner_title);
                if (!TextUtils.isEmpty(title) && titleView != null) {
                    titleView.setText(title);
                }

                String description = jsonBody.optString("description");
                TextView descriptionView = view.findViewById(ResourceIds.id.banner_description);
                if (!TextUtils.isEmpty(description) && descriptionView != null) {
                    descriptionView.setText(description);
                }

                String ctaText = jsonBody.optString("cta_text");
                Button ctaButton = view.findViewById(ResourceIds.id.banner_cta_button);
                if (!TextUtils.isEmpty(ctaText) && ctaButton != null) {
                    ctaButton.setText(ctaText);
                }

                // card view
                if (cardView != null) {
                    // The card shows whenever a body exists, even if none of the three fields had
                    // text.
                    cardView.setVisibility(View.VISIBLE);
                }
            } else {
                // card view
                if (cardView != null) {
                    cardView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [BannerVideoContainer] assembleCtaAreaInfo Failed: ", e));
        }
    }

    /**
     * Caches the close and close-reason panels and wires their clicks. Errors are logged and not
     * thrown, so construction continues and any panel not found stays null.
     */
    public final void initCloseView() {
        try {
            if (rootView != null) {
                closedView = rootView.findViewById(ResourceIds.id.bannerClosedView);
                closeReasonView = rootView.findViewById(ResourceIds.id.closeReasonView);
                if (closeReasonView != null) {
                    // An empty listener makes the panel consume taps so they do not reach the ad
                    // views beneath it.
                    closeReasonView.setOnClickListener(v -> {
                        // do nothing;
                    });
                }
                View backView = rootView.findViewById(ResourceIds.id.iv_close_reason_back);
                if (backView != null) {
                    backView.setOnClickListener(v -> {
                       // 隐藏原因弹窗以及closedView视图，回到主视图
                        if (closeReasonView != null) {
                            closeReasonView.setVisibility(View.GONE);
                        }

                        if (closedView != null) {
                            closedView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [BannerVideoContainer] initCloseView Failed: ", e));
        }
    }

    /**
     * Swaps the reason panel for the closed panel; the empty listener keeps taps on the closed
     * panel from reaching the ad underneath. A panel missing from the layout is skipped.
     */
    public final void showCloseView() {
        if (closeReasonView != null) {
            closeReasonView.setVisibility(View.GONE);
        }

        if (closedView != null) {
            closedView.setVisibility(View.VISIBLE);
            closedView.setOnClickListener(v -> {
                // do nothing
            });
        }
    }

    /**
     * Requests the image at url through the API registry and hands the result to an
     * IconLoadCallback bound to this imageView. A null view is ignored, and an empty url hides the
     * view.
     */
    public final void fillIcon(String url, ImageView imageView) {
        if (imageView == null) return;
        try {
            if (TextUtils.isEmpty(url)) {
                imageView.setVisibility(View.GONE);
                return;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("file_url", url);

            // The download is named by this expression string and runs with adContext; the address
            // travels in the "file_url" param.
            ApiCallConfig downloadConfig = new ApiCallConfig("@{Storage.downloadFile()}", true);
            downloadConfig.params = params;
            ApiRegistry.INSTANCE.execute(downloadConfig, adContext, new IconLoadCallback(imageView.getContext(), imageView));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [BannerVideoContainer] fillIcon Failed: ", e));
        }
    }

    /**
     * Detaches rootView from its ViewGroup parent; once it is detached, a repeat call finds no
     * parent and does nothing.
     */
    public final void destroy() {
        try {
            if (rootView != null) {
                ViewParent parent = rootView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(rootView);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [BannerVideoContainer] destroy Failed: ", e));
        }
    }

}
