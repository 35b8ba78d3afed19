/*
 * Prepares ad content for display. handleAdUrl appends size parameters to an ad URL, and
 * loadWebView decodes an ad's Base64 template, loads it into a WebView and reports the outcome as
 * a LoadResult.
 */
package com.vallania.sdk.base.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.vallania.sdk.base.common.webview.Base64Checker;
import com.vallania.sdk.base.common.webview.LoadResult;
import com.vallania.sdk.base.network.AdResponse;

public class SdkUtil {
    private static final String PARAMS_BANNER_HEIGHT = "&rh=";
    private static final String PARAMS_INTERSTITIAL_HEIGHT = "&h=";
    private static final String PARAMS_BANNER_WIDTH = "&rw=";
    private static final String PARAMS_INTERSTITIAL_WIDTH = "&w=";

    /**
     * Returns the URL unchanged for a null ad or an empty URL, and also when either size parameter
     * of the matching kind is already present. Banners always get "&rw=320&rh=50", and other types
     * get the screen size in dp.
     */
    public static String handleAdUrl(Context context, String adUrl, int orientation, AdResponse adResponse) {
        if (adResponse == null || TextUtils.isEmpty(adUrl)) {
            return adUrl;
        }

        if (adResponse.isBannerAdType()) {
            //banner
            if (!adUrl.contains(PARAMS_BANNER_WIDTH) && !adUrl.contains(PARAMS_BANNER_HEIGHT)) {
                adUrl += (PARAMS_BANNER_WIDTH + "320" + PARAMS_BANNER_HEIGHT + "50");
            }

            return adUrl;
        }

        //other ad types: screen size in dp
        if (!adUrl.contains(PARAMS_INTERSTITIAL_WIDTH) && !adUrl.contains(PARAMS_INTERSTITIAL_HEIGHT)) {
            float density = context.getResources().getDisplayMetrics().density;

            // A density of zero or less falls back to 1, so pixel counts are used as dp rather
            // than being divided by zero or a negative number.
            if (density <= 0.0F) {
                density = 1.0F;
            }

            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
            // Pixels are converted to dp and truncated: 1080x2340 at density 3 gives w 360 and h
            // 780.
            int w = (int) (widthPixels / (float) density);
            int h = (int) (heightPixels / (float) density);
            boolean isTransformSize = false;

            // Swaps the sizes when the requested orientation disagrees with the current display.
            // With the 360x780 example and ORIENTATION_LANDSCAPE, the URL gets "&w=780&h=360". Any
            // other orientation value never swaps.
            if ((orientation == Configuration.ORIENTATION_PORTRAIT && w > h) || (orientation == Configuration.ORIENTATION_LANDSCAPE && w < h)) {
                isTransformSize = true;
            }

            if (isTransformSize) {
                int temp = w;
                w = h;
                h = temp;
            }

            adUrl += (PARAMS_INTERSTITIAL_WIDTH + w + PARAMS_INTERSTITIAL_HEIGHT + h);
        }

        return adUrl;
    }

    /**
     * Returns DATA_IS_NULL for a null ad and BASE64_ERROR when getTemplateUrl fails Base64Checker.
     * It returns TRY_CATCH for anything thrown while decoding or loading, and NORMAL once
     * loadDataWithBaseURL has been called.
     */
    public static LoadResult loadWebView(WebView webView, String loadDataWithBaseURL, AdResponse adResponse) {

        if (adResponse == null) {
            return LoadResult.DATA_IS_NULL;
        }

        try {

            String adMarkUp = adResponse.getTemplateUrl();
            if (!Base64Checker.isBase64(adMarkUp)) {
                return LoadResult.BASE64_ERROR;
            }

            // The decoded bytes become a String in the default charset and are passed as
            // text/html, with the given base URL used to resolve relative links.
            String templateHtml = new String((Base64.decode(adMarkUp, Base64.DEFAULT)));
            webView.loadDataWithBaseURL(loadDataWithBaseURL, templateHtml, "text/html", "utf-8", null);
        } catch (Throwable e) {
            return LoadResult.TRY_CATCH;
        }
        return LoadResult.NORMAL;
    }
}
