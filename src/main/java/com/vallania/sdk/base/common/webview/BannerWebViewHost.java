/*
 * Turns the WebViewClient callbacks of a banner into Runnable tasks posted to the web view, each
 * carrying this host so it can reach the banner's AdRef, AdResponse and FlowContext. Error
 * callbacks copy out plain values (main-frame flag, code, text, URL) when they fire. Link
 * navigations are cancelled and reported as a task; a crashed renderer is removed and destroyed
 * here directly.
 */
package com.vallania.sdk.base.common.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.SslErrorHandler;

import com.vallania.sdk.base.common.banner.AdRef;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;

/**
 * The web view client of an HTML banner: each page event becomes a task on the main thread for
 * the banner it belongs to. Navigations are the ad's clicks, so the web view never follows them.
 */
public class BannerWebViewHost extends WebViewClient {
    public final AdRef adRef;
    public final AdResponse adResponse;
    public final FlowContext flowContext;

    public BannerWebViewHost(AdRef adRef, AdResponse adResponse, FlowContext flowContext) {
        this.adRef = adRef;
        this.adResponse = adResponse;
        this.flowContext = flowContext;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Posting queues the work on the view's UI thread, to run after the current callback
        // returns.
        view.post(new WebViewPageStartedTask(this, view));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.post(new WebViewPageFinishedTask(this, view, url));
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // isForMainFrame lets the task tell a failed page from a failed sub-resource such as an
        // image.
        view.post(new WebViewReceivedErrorTask(this, view, request.isForMainFrame(), error.getErrorCode(),
                String.valueOf(error.getDescription()), request.getUrl().toString()));
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        view.post(new WebViewReceivedHttpErrorTask(this, view, request.isForMainFrame(), response.getStatusCode(),
                response.getReasonPhrase(), request.getUrl().toString()));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The SSL handler is cancelled at once, so the page never loads over the bad certificate;
        // the task only reports it.
        handler.cancel();
        // String.valueOf turns a missing certificate into the text "null" instead of throwing.
        view.post(new WebViewSslErrorTask(this, view, error.getPrimaryError(), String.valueOf(error.getCertificate()), error.getUrl()));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.post(new WebViewUrlLoadingTask(this, request.getUrl().toString()));
        // Returning true stops the web view from loading the URL itself; the posted task decides
        // what the click does.
        return true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        view.post(new WebViewUrlChangedTask(this, view, url));
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The dead renderer's view is detached and destroyed; returning true tells WebView the app
        // handled the loss, so the app process is not killed.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        return true;
    }
}
