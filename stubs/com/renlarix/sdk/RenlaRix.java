/* Stand-in for the renlarix ad SDK, which no registry serves (members the APS bidder adapter calls only). */
package com.renlarix.sdk;

public final class RenlaRix {
    /** The version of the SDK the app bundles. */
    public static String sdkVersion = "1.11.0";

    private RenlaRix() {
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }
}
