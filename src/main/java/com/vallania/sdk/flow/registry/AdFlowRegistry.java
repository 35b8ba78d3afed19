/*
 * Maps each scene id the flow configuration uses to the class name of the component that runs it,
 * and hands every pair to the flow manager.
 */
package com.vallania.sdk.flow.registry;

import android.content.Context;

import com.vallania.sdk.flow.AdFlowManager;

/**
 * Registers the SDK's scene components with the flow manager, by scene id.
 */
public final class AdFlowRegistry {
    /**
     * Prefix for the short names below, e.g. "show_scene" registers as
     * com.vallania.sdk.flow.components.ShowAdComponent.
     */
    private static final String PACKAGE = "com.vallania.sdk.flow.components.";
    private static final String[][] SCENES = {
            {"load_ad_scene", "LoadAdComponent"},
            {"cache_verify", "CacheVerifyComponent"},
            {"ad_response_verify", "AdResponseVerifyComponent"},
            {"asset_download", "AssetDownloadComponent"},
            {"show_scene", "ShowAdComponent"},
            {"banner_view", "BannerViewComponent"},
            {"banner_video", "BannerVideoComponent"},
            {"template_play", "TemplatePlayComponent"},
            {"template_banner", "TemplateBannerComponent"},
            {"endcard1_display", "EndCardComponent"},
            {"endcard2_display", "EndCardComponent2"},
    };

    public final Context context;

    public AdFlowRegistry(Context context) {
        this.context = context;
    }

    public void register(AdFlowManager manager) {
        for (String[] scene : SCENES) {
            // Registers in table order and passes names only; nothing here checks that the class
            // exists.
            manager.register(scene[0], PACKAGE + scene[1]);
        }
    }
}
