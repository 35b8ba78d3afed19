// Stand-in for InMobi SDK's InMobiSdk (only the members this tree calls).
package com.inmobi.sdk;

public class InMobiSdk {
    /**
     * A fixed value, not the version of an InMobi build.
     */
    public static String getVersion() {
        return "10.7.7";
    }
}
