package p.haeg.adnetwork;

import androidx.annotation.NonNull;

/**
 * Creates {@link NetworkAdapter} instances for a given {@link AdNetworkParams}.
 */
public interface AdapterFactory {
    /**
     * Must not return null.
     */
    @NonNull
    NetworkAdapter create(@NonNull AdNetworkParams params);
}
