// Stand-in for Mintegral SDK's MBConfiguration (only the members this tree calls).
package com.mbridge.msdk.out;

public class MBConfiguration {
    public static final String SDK_VERSION = "MAL_16.8.61";
}
