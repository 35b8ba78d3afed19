// Stand-in for Prebid Mobile SDK's BannerView (only the members this tree calls).
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;

import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class BannerView extends FrameLayout {
    private final BidResponse bidResponse;
    private BannerViewListener bannerListener;

    /**
     * Only stores the response; unlike the SDK view, it loads no ad.
     */
    public BannerView(Context context, BidResponse bidResponse) {
        super(context);
        this.bidResponse = bidResponse;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public BannerViewListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerViewListener bannerListener) {
        this.bannerListener = bannerListener;
    }
}
