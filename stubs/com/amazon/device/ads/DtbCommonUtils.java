/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only). */
package com.amazon.device.ads;

import org.json.JSONObject;

public final class DtbCommonUtils {
    private DtbCommonUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(JSONObject value) {
        return value == null || value.length() == 0;
    }
}
