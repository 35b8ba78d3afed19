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

    /** The format of an ad type name such as "banner"; BANNER when unknown. */
    public static AdFormat fromType(String adType) {
        // Matching ignores case, so "banner" and "BANNER" both give BANNER.
        for (AdFormat format : values()) {
            if (format.name().equalsIgnoreCase(adType)) return format;
        }
        // An unknown or null type falls back to BANNER rather than failing.
        return BANNER;
    }

    public static AdFormat fromValue(int loadType) {
        for (AdFormat format : values()) {
            if (format.loadType == loadType) return format;
        }
        // An unknown code also answers BANNER, so callers can't tell it from a real banner.
        return BANNER;
    }
}
