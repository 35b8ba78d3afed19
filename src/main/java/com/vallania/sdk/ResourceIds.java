package com.vallania.sdk;

/**
 * Resource IDs of the Vallania SDK, kept non-final.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class layout {
        /** Left non-final so the value is read from R at runtime and not inlined as a constant. */
        public static int zm_banner_view_layout = R.layout.zm_banner_view_layout;
        public static int zm_banner_video_layout = R.layout.zm_banner_video_layout;

        private layout() {
        }
    }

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
        public static int bannerClosedView = R.id.bannerClosedView;
        public static int closeReasonView = R.id.closeReasonView;
        public static int iv_close_reason_back = R.id.iv_close_reason_back;

        private id() {
        }
    }
}
