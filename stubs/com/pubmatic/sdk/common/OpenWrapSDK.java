// Stand-in for PubMatic OpenWrap SDK's OpenWrapSDK (only the members this tree calls).
package com.pubmatic.sdk.common;

public class OpenWrapSDK {
    public static String getVersion() {
        return "4.2.0";
    }
}
