/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only). */
package com.amazon.aps.shared.util;

public final class APSSharedUtil {
    private APSSharedUtil() {
    }

    /** Whether the named class can be loaded. */
    public static boolean isClassExistInPackage(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
