// Stand-in for Yandex Mobile Ads SDK's AdRequestError (only the members this tree calls).
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final int code;
    private final String adUnitId;

    public AdRequestError(int code, String adUnitId) {
        this.code = code;
        this.adUnitId = adUnitId;
    }

    public int getCode() {
        return code;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
