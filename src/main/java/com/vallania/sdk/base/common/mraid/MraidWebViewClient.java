/*
 * Web view client for the MRAID dialog's browser. After each page finishes, it enables the back
 * and forward buttons according to the web view's history. If the render process dies, it detaches
 * and destroys the web view and dismisses the dialog.
 */
package com.vallania.sdk.base.common.mraid;

import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class MraidWebViewClient extends WebViewClient {

    public final MraidDialog dialog;

    public MraidWebViewClient(MraidDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public final void onPageFinished(WebView view, String url) {
        this.dialog.backButton.setEnabled(view.canGoBack());
        this.dialog.forwardButton.setEnabled(view.canGoForward());
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Only a web view that still has a ViewGroup parent is removed and destroyed here.
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
            view.destroy();
        }
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // Returning true tells WebView the app has handled the lost renderer, so the app process
        // is not ended with it.
        return true;
    }
}
