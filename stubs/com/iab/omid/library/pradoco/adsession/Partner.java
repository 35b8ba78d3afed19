/* Stand-in for the OM SDK's integration partner: its name and version. */
package com.iab.omid.library.pradoco.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * The OM SDK throws on a null or empty name or version.
     */
    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }

    @Override
    public String toString() {
        return name + "/" + version;
    }
}
