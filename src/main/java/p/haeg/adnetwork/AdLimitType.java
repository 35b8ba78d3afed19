/*
 * Lists the ad limit kinds, each tied to a fixed integer code from 900 to 904.
 */
package p.haeg.adnetwork;

public enum AdLimitType {
    AUTOPLAY_SOUND(900),
    INTERSTITIAL_TIME_LIMIT(901),
    REWARDED_TIME_LIMIT(902),
    INTERSTITIAL_CLICKS_THRESHOLD_BLOCKING(903),
    REWARDED_CLICKS_THRESHOLD_BLOCKING(904),
    ;

    public final int code;

    AdLimitType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Builds a new array on each call, in declaration order, so a caller can change it without
     * touching the constants.
     */
    public static AdLimitType[] allTypes() {
        return new AdLimitType[] {
                AUTOPLAY_SOUND,
                INTERSTITIAL_TIME_LIMIT,
                REWARDED_TIME_LIMIT,
                INTERSTITIAL_CLICKS_THRESHOLD_BLOCKING,
                REWARDED_CLICKS_THRESHOLD_BLOCKING
        };
    }

}
