// Stand-in for Google Mobile Ads SDK's AdView (only the members this tree calls).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final String adUnitId;
    private final AdSize adSize;
    private final ResponseInfo responseInfo;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    /** The loaded banner's ad data (its creative as JSON text), as the SDK holds it once the banner is loaded. */
    private final String adJson;

    /**
     * Unit ID and size are fixed at construction here; the SDK sets them through setters, each
     * only once.
     */
    public AdView(Context context, String adUnitId, AdSize adSize, ResponseInfo responseInfo) {
        this(context, adUnitId, adSize, responseInfo, null);
    }

    public AdView(Context context, String adUnitId, AdSize adSize, ResponseInfo responseInfo, String adJson) {
        super(context);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        this.responseInfo = responseInfo;
        this.adJson = adJson;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }
}
