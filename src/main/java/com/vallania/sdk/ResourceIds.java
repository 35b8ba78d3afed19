/*
 * Mirrors the SDK's generated R ids in static fields that are not final. Each nested holder copies
 * its values from R when that holder class is first initialized. Because these fields are never
 * compile-time constants, the compiler cannot inline them into calling code, so readers load the
 * current value at run time. They can also be reassigned while running, and any later reader sees
 * the new value while R itself stays the same. Each nested class groups one resource type, and
 * every class here has a private constructor, so none is ever instantiated.
 */
package com.vallania.sdk;

/**
 * Resource IDs of the Vallania SDK, kept non-final.
 */
public final class ResourceIds {

    /**
     * Only the nested holders carry values, so the outer class has nothing to construct.
     */
    private ResourceIds() {
    }

    /**
     * Layout ids. Each initializer copies an id that the resource build assigns, so none of these
     * numbers is fixed in this source.
     */
    public static final class layout {
        /**
         * Reading any field of layout first triggers the holder's initialization, and all nine
         * values are copied from R.layout at once.
         */
        public static int zm_banner_view_layout = R.layout.zm_banner_view_layout;
        public static int zm_banner_video_layout = R.layout.zm_banner_video_layout;
        public static int activity_zm_video_vertical = R.layout.activity_zm_video_vertical;
        public static int activity_zm_video_land_scape = R.layout.activity_zm_video_land_scape;
        public static int activity_zm_end_card1 = R.layout.activity_zm_end_card1;
        public static int activity_zm_end_card1_land_scape = R.layout.activity_zm_end_card1_land_scape;
        public static int activity_zm_end_card2 = R.layout.activity_zm_end_card2;
        public static int activity_zm_fullscreen_banner_vertical = R.layout.activity_zm_fullscreen_banner_vertical;
        public static int activity_zm_end_card2_land_scape = R.layout.activity_zm_end_card2_land_scape;

        /**
         * Prevents instances, since only the static fields matter.
         */
        private layout() {
        }
    }

    /**
     * View ids that the code finds inside the layouts above. Each field name matches its R.id
     * entry one to one.
     */
    public static final class id {
        public static int banner_webview_container = R.id.banner_webview_container;
        public static int banner_video_container = R.id.banner_video_container;
        public static int banner_close = R.id.banner_close;
        public static int banner_right_top_logo = R.id.banner_right_top_logo;
        public static int banner_advertisers_choices = R.id.banner_advertisers_choices;
        public static int banner_card_view = R.id.banner_card_view;
        public static int banner_title = R.id.banner_title;
        public static int banner_description = R.id.banner_description;
        public static int banner_cta_button = R.id.banner_cta_button;
        public static int tv_close_not_interested = R.id.tv_close_not_interested;
        /**
         * Names here keep R's mixed casing, so a rename must change both the resource and this
         * field.
         */
        public static int bannerClosedView = R.id.bannerClosedView;
        public static int closeReasonView = R.id.closeReasonView;
        public static int iv_close_reason_back = R.id.iv_close_reason_back;
        public static int video_progress = R.id.video_progress;
        public static int ic_volume = R.id.ic_volume;
        public static int tvRewardTime = R.id.tvRewardTime;
        public static int tv_count = R.id.tv_count;
        public static int container_video_view = R.id.container_video_view;
        public static int ad_close = R.id.ad_close;
        public static int volume_fra = R.id.volume_fra;
        public static int vallania_icon = R.id.vallania_icon;
        public static int card_view = R.id.card_view;
        public static int card_view_no_app = R.id.card_view_no_app;
        public static int video_bottom_icon_image = R.id.video_bottom_icon_image;
        public static int title = R.id.title;
        public static int description = R.id.description;
        public static int cta_button = R.id.cta_button;
        public static int disclaimerMenu = R.id.disclaimerMenu;
        public static int disclaimerLayout = R.id.disclaimerLayout;
        public static int ed_ad_icon = R.id.ed_ad_icon;
        public static int ed_bottom_icon_image = R.id.ed_bottom_icon_image;
        public static int endcard_container_img = R.id.endcard_container_img;
        public static int ctaView = R.id.ctaView;
        public static int fra_container = R.id.fra_container;
        public static int layout_webview_container = R.id.layout_webview_container;
        public static int img_safety = R.id.img_safety;
        public static int count_fra = R.id.count_fra;
        public static int rela_main = R.id.rela_main;
        /**
         * This is the last id copied. Adding a view id to R does not add it here, so new ids need
         * their own field.
         */
        public static int banner_ad_choices = R.id.banner_ad_choices;

        private id() {
        }
    }

    /**
     * Image resources from the mipmap folders, such as the end card icons and the volume toggle
     * images.
     */
    public static final class mipmap {
        public static int endcard_img = R.mipmap.endcard_img;
        public static int vallania_end_card_app_icon = R.mipmap.vallania_end_card_app_icon;
        public static int vallania_end_card_app_icon_b = R.mipmap.vallania_end_card_app_icon_b;
        public static int vallania_ic_volume_off = R.mipmap.vallania_ic_volume_off;
        /**
         * The volume icon has two fields, one for each state: volume off and volume up.
         */
        public static int vallania_ic_volume_up = R.mipmap.vallania_ic_volume_up;

        private mipmap() {
        }
    }

    /**
     * String resource ids. Each value refers to a resource, not to the text itself.
     */
    public static final class string {
        /**
         * Getting the text needs a Context or Resources lookup with this id.
         */
        public static int vallania_reward_time = R.string.vallania_reward_time;

        private string() {
        }
    }
}
