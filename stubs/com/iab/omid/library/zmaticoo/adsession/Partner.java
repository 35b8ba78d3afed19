/*
 * Stand-in for the IAB Open Measurement SDK (the build the Vallania SDK bundles): the integration partner.
 * Not the OM SDK: it keeps the calls made on it, so the SDK runs and a test can see them.
 */
package com.iab.omid.library.zmaticoo.adsession;

public final class Partner {
    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * The OM SDK also rejects a null or empty version.
     */
    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("Name is null or empty");
        return new Partner(name, version);
    }
}
