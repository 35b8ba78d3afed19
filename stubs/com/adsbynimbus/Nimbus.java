// Stand-in for Nimbus SDK's Nimbus (only the members this tree calls).
package com.adsbynimbus;

public class Nimbus {
    public static final String version = "2.26.1";
}
