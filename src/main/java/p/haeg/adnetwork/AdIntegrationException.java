package p.haeg.adnetwork;

/** An ad handed to the SDK that its mediation cannot watch: an unknown mediation or a missing listener. */
public class AdIntegrationException extends Exception {
    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    public AdIntegrationException(String message) {
        super(message);
    }
}
