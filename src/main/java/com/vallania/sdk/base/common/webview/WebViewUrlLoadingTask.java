/*
 * Passes the stored URL to onUrlLoading on the banner's AdListener2 when a listener exists. Any
 * Exception from the lookup or the callback is caught and discarded, so the calling thread sees no
 * failure.
 */
package com.vallania.sdk.base.common.webview;

import com.vallania.sdk.base.common.banner.AdListener2;

public final class WebViewUrlLoadingTask implements Runnable {
    public final BannerWebViewHost owner;
    public final String url;

    public WebViewUrlLoadingTask(BannerWebViewHost owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        String msg = url;
        try {
            Object listener = owner.adRef.owner.listener;
            if (listener != null) {
                ((AdListener2) listener).onUrlLoading(msg);
            }
        } catch (Exception e){

        }
    }
}
