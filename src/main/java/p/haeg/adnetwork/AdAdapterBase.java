package p.haeg.adnetwork;

/**
 * The per-network ad adapter that sessions pair with their extractor (see AdPair). Its members are
 * added as the callers that use them come into the build.
 */
public interface AdAdapterBase {
}
