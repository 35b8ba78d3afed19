package p.haeg.adnetwork;

/** A rewarded-interstitial ad from a mediation without that format, or without its load callback. */
public class MediationException extends AdIntegrationException {
    public MediationException(String message) {
        // The message goes to AdIntegrationException as it is.
        super(message);
    }
}
