/*
 * Holds an AdDataExtractor and an AdAdapter2 together as one fixed pair, readable through the
 * public final fields or the getters.
 */
package p.haeg.adnetwork;

public class AdPair {
    public final AdDataExtractor session;
    public final AdAdapter2 config;

    public AdPair(AdDataExtractor session, AdAdapter2 config) {
        this.session = session;
        this.config = config;
    }

    public AdDataExtractor getSession() {
        return session;
    }

    public AdAdapter2 getConfig() {
        return config;
    }
}
