/*
 * Permission states. allValues returns a new array with all three in declaration order, so callers
 * may modify it freely.
 */
package p.haeg.adnetwork;

public enum PermissionStatus {
    MISSING_INTERNET_PERMISSION,
    MISSING_EXTERNAL_STORAGE_PERMISSION,
    HAVE_ALL_PERMISSIONS;

    public static PermissionStatus[] allValues() {
        return new PermissionStatus[]{
                MISSING_INTERNET_PERMISSION, MISSING_EXTERNAL_STORAGE_PERMISSION,
                HAVE_ALL_PERMISSIONS};
    }
}
