// Stand-in for AATKit SDK's AATKit (only the members this tree calls).
package com.intentsoftware.addapptr;

public class AATKit {
    /**
     * A fixed value, not the version of an AATKit build.
     */
    public static String getVersion() {
        return "0.0.0";
    }
}
