/*
 * Forwards a click on the banner's WebView to the owner's listener as onAdClicked. It does nothing
 * once the listener is null, for example after destroy has cleared it.
 */
package com.vallania.sdk.base.common.banner;

import android.view.View;

public final class AdClickHandler implements View.OnClickListener {
    public final BannerAd2 owner;

    public AdClickHandler(BannerAd2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Object currentListener = this.owner.listener;
        if (currentListener != null) {
            ((AdListener2) currentListener).onAdClicked();
        }
    }
}
