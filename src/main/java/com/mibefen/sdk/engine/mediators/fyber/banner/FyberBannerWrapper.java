package com.mibefen.sdk.engine.mediators.fyber.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container View that the app puts its Fyber banner in and hands to the SDK as the banner's ad
 * object; the banner adapter reads the banner from it.
 */
public class FyberBannerWrapper extends FrameLayout {

    public FyberBannerWrapper(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor lets the wrapper be inflated from an XML layout.
     */
    public FyberBannerWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
