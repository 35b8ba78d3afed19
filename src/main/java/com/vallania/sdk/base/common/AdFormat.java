package com.vallania.sdk.base.common;

/**
 * Ad formats with the load type code the settings requests send.
 */
public enum AdFormat {
    BANNER(CommonConstants.BANNER),
    INTERSTITIAL(CommonConstants.INTERSTITIAL),
    REWARDED(CommonConstants.REWARDED),
    NATIVE(CommonConstants.NATIVE);

    public final int loadType;

    AdFormat(int loadType) {
        this.loadType = loadType;
    }

    public static AdFormat fromValue(int loadType) {
        for (AdFormat format : values()) {
            if (format.loadType == loadType) return format;
        }
        return BANNER;
    }
}
