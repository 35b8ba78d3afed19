// Stand-in for PubMatic OpenWrap SDK's POBBannerView (only the members this tree calls).
package com.pubmatic.sdk.openwrap.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBBidEvent;
import com.pubmatic.sdk.openwrap.core.POBRequest;

public class POBBannerView extends FrameLayout implements POBBidEvent {
    private final POBRequest adRequest;
    private final POBBid bid;
    private POBBannerViewListener listener;

    public POBBannerView(Context context, POBRequest adRequest, POBBid bid) {
        super(context);
        this.adRequest = adRequest;
        this.bid = bid;
    }

    public POBRequest getAdRequest() {
        return adRequest;
    }

    @Override
    public POBBid getBid() {
        return bid;
    }

    /**
     * This stub never calls the listener, unlike OpenWrap, which reports banner ad events to it.
     */
    public void setListener(POBBannerViewListener listener) {
        this.listener = listener;
    }

    public interface POBBannerViewListener {
        void onAdReceived(POBBannerView view);

        void onAdFailed(POBBannerView view, POBError error);

        void onAdOpened(POBBannerView view);

        void onAdClosed(POBBannerView view);

        void onAdClicked(POBBannerView view);

        void onAppLeaving(POBBannerView view);
    }
}
