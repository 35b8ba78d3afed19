// Stand-in for myTarget SDK's MyTargetVersion (only the members this tree calls).
package com.my.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "5.22.1";
}
