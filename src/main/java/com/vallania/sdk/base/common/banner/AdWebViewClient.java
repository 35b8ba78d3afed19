/*
 * Extends the banner WebView host so that the death of the WebView render process is also reported
 * to the owning BannerAd2's listener. The base class handles it first, then onRenderGone goes out
 * with the banner's fromCache flag.
 */
package com.vallania.sdk.base.common.banner;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.vallania.sdk.base.common.webview.BannerWebViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;

public final class AdWebViewClient extends BannerWebViewHost {
    public final BannerAd2 owner;

    public AdWebViewClient(BannerAd2 owner, AdRef ownerRef, AdResponse response, FlowContext flowContext) {
        super(ownerRef, response, flowContext);
        this.owner = owner;
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Runs the base host's handling before the listener hears about it.
        super.onRenderProcessGone(view, detail);
        BannerAd2 currentOwner = this.owner;
        Object currentListener = currentOwner.listener;
        // No callback after destroy, because destroy nulls the listener.
        if (currentListener != null) {
            ((AdListener2) currentListener).onRenderGone(detail, currentOwner.fromCache);
        }
        // Returning true tells Android the app has handled the crash, so the app process is not
        // killed along with the renderer.
        return true;
    }
}
