package p.haeg.adnetwork;

/** The params lack what the adapter factory needs: the ad type, or the app's listener. */
public class AdConfigException extends AdIntegrationException {
    /**
     * It is an AdIntegrationException, so handlers of that also catch it.
     */
    public AdConfigException(String message) {
        super(message);
    }
}
