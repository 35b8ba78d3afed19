package com.mibefen.sdk.engine.mediators.adcolony.banner;

import android.view.ViewGroup;

import com.adcolony.sdk.AdColonyAdView;

/**
 * What the app hands to the SDK as an AdColony banner's ad object: the container the banner goes
 * in and, once the request is filled, the AdColony ad view.
 */
public class AdColonyBannerWrapper {

    private final ViewGroup container;
    /**
     * Null until the request is filled, so it is settable, unlike the container.
     */
    private AdColonyAdView adColonyAdView;

    /**
     * The container is fixed for the wrapper's whole life; only the ad view is set later.
     */
    public AdColonyBannerWrapper(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public AdColonyAdView getAdColonyAdView() {
        return adColonyAdView;
    }

    public void setAdColonyAdView(AdColonyAdView adColonyAdView) {
        this.adColonyAdView = adColonyAdView;
    }
}
