/*
 * Defines the callbacks a banner reports to its listener. BannerAd2 stores the listener as a plain
 * Object and casts it to this interface at each call. In the shown code it raises onAdClicked,
 * onRenderGone, onPageStarted and onComponentError.
 */
package com.vallania.sdk.base.common.banner;

import android.webkit.RenderProcessGoneDetail;

import com.vallania.sdk.flow.model.ComponentError;

public interface AdListener2 {
    void onLoadError(int what, String message, String description);

    /**
     * isHit receives the banner's fromCache flag at the moment the render process died.
     */
    void onRenderGone(RenderProcessGoneDetail detail, boolean isHit);

    /**
     * Raised at most once per banner, because BannerAd2.notifyError sets its errored flag before
     * calling it. isHit carries fromCache.
     */
    void onComponentError(ComponentError error, boolean isHit);

    void onRedirect(String url);

    void onAdEvent(boolean isVideo, String videoUrl, String metrics, int maxCost);

    void onMessage(String message);

    void onAdStatus(boolean status, String message, String summary, int reportDuration);

    void onPageStarted();

    void onPageUrl(String url);

    void onReady();

    void onAdLoaded();

    void onAdClicked();

    void onAdShow();

    void onAdsStartClicked();

    void onAdClick(String clickUrl);

    void onReceivedError(boolean isMainFrame, String description, String url, int errorCode);

    void onReceivedHttpError(boolean isMainFrame, String description, String url, int errorCode);

    void onReceivedSslError(int primaryError, String certificate, String url);

    void onCheckedAuto(String url);

    void onPageFinished(String url);

    void onLoadFinished();

    void onRenderFinished();

    void onUrlChanged(String url);

    void onUrlLoading(String url);
}
